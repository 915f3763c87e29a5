/*
 * Wraps the game list. The response is valid exactly when ValidationUtils.allValid accepts that
 * list.
 */
package com.netease.uuromsdk.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.model.Game;

import java.util.ArrayList;

public class GamesResponse extends UUNetworkResponse {
  @Expose
  @SerializedName("list")
  public ArrayList<Game> list;

  @Override
  public boolean isValid() {
    if (!ValidationUtils.allValid(list)) {
      return false;
    }
    return true;
  }
}
