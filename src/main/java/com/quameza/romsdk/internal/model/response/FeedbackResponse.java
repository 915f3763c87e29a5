/*
 * A response with no fields of its own that is always valid, whatever its status.
 */
package com.quameza.romsdk.internal.model.response;

public class FeedbackResponse extends NetworkResponse{
    @Override
    public boolean isValid() {
        return true;
    }
}
