/*
 * Gson model of one feedback entry. It is valid only when id, title and state pass ValidateUtils
 * and state is one of four recognized values.
 */
package com.quameza.romsdk.internal.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.Validatable;
import com.ps.framework.utils.ValidateUtils;

@Keep
public class Feedback implements Validatable{
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("state")
    public String state;

    @Override
    public boolean isValid() {
        if(!ValidateUtils.isValid(id, title, state)){
            return false;
        }

        // Exact, case-sensitive match, so a state such as "open" or "Closed" makes the entry
        // invalid.
        return state.equals("replied") || state.equals("accepted") ||
                state.equals("to_be_evaluated") || state.equals("closed");
    }

}
