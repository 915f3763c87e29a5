/*
 * Lets a parsed model report whether its contents can be used.
 */
package base.common.core.data.json;

/**
 * A model that can tell whether the data it was parsed from is usable.
 */
public interface Validatable {
    boolean isValid();
}
