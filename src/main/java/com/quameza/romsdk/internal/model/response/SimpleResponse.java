/*
 * A response with no payload that is valid only when status is exactly "ok"; null or any other
 * status fails.
 */
package com.quameza.romsdk.internal.model.response;

import androidx.annotation.NonNull;

import com.ps.framework.network.GsonHelper;

public class SimpleResponse extends NetworkResponse {
    @Override
    public boolean isValid() {
        return status != null && status.equals(Status.OK);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the Gson dump, without the class-name prefix that the parent adds.
        return new GsonHelper().dump(this);
    }
}
