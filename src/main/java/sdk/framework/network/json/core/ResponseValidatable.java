package sdk.framework.network.json.core;

import base.common.core.data.json.Validatable;

/**
 * A server response; ValidationUtils and ResponseUtils check it like any other model.
 */
public interface ResponseValidatable extends Validatable {
}
