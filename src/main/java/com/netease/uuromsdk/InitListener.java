/*
 * Initialization callback: result code, the game list (null on failure) and a message.
 */
package com.netease.uuromsdk;

import com.netease.uuromsdk.model.Game;

import java.util.List;

public interface InitListener {

  void onResponse(int resultCode, List<Game> list, String msg);
}
