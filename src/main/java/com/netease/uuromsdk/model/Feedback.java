/*
 * Holds a feedback id, title, state string and red-point flag, and checks them.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;

public class Feedback implements Validatable {
    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("state")
    public String state;

    @Expose
    @SerializedName("display_redpoint")
    public boolean displayRedPoint;



    /**
     * Requires non-empty id, title and state. state must be exactly replied, accepted,
     * to_be_evaluated or closed, so any other value fails, including a different case such as
     * Closed.
     */
    @Override
    public boolean isValid() {
        if (!ValidationUtils.allStringsNotEmpty(id, title, state)) {
            return false;
        }

        if (!state.equals("replied") && !state.equals("accepted")
                && !state.equals("to_be_evaluated") && !state.equals("closed")) {
            return false;
        }

        return true;
    }
}
