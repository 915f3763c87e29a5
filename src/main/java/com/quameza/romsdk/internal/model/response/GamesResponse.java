/*
 * Carries the list of games the server returns. The response is valid when the list passes
 * ValidateUtils; status is not checked.
 */
package com.quameza.romsdk.internal.model.response;

import com.quameza.romsdk.model.Game;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.utils.ValidateUtils;

import java.util.ArrayList;

public class GamesResponse extends NetworkResponse {
    @Expose
    @SerializedName("list")
    public ArrayList<Game> list;

    @Override
    public boolean isValid() {
        return ValidateUtils.isValid(list);
    }

}
