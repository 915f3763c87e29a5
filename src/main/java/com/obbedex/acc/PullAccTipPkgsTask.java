/*
 * Fetches the packages that should get acceleration tips, along with tip frequency limits, and
 * stores them through AccNotifier.saveNotifyState. run only enqueues the request. The result
 * arrives on an OkHttp thread in onFailure or onResponse, and both of them run the optional
 * callback.
 */
package com.obbedex.acc;

import android.content.Context;

import com.obbedex.acc.request.AccGamesRequest;
import com.obbedex.acc.request.Api;
import com.obbedex.acc.request.RequestManager;

import java.io.IOException;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @apiNote 拉取加速提示游戏列表的任务
 */
public class PullAccTipPkgsTask implements Runnable, Callback {

    private Context mContext;

    /**
     * Read when the response or failure arrives, so it should be set before run.
     */
    private Runnable mCallback;

    public PullAccTipPkgsTask(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        RequestManager.getOkHttpClient().newCall(AccGamesRequest.build()).enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        if(mCallback != null)
            mCallback.run();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Set<String> accTipPkgs = null;
        // These defaults stay in use when tips_settings or any of its keys is missing.
        int totalCntPerDay = 7;
        int totalCntPerWeek = 21;
        int totalDaysPerGame = 2;
        int totalCntPerDayPerGame = 7;
        try {
            JSONObject resp = AccGamesRequest.parseResponse(response.body().string());
            accTipPkgs = AccGamesRequest.getAccTipPkgs(resp);
            JSONObject tips = resp.optJSONObject("tips_settings");
            if (tips != null) {
                totalCntPerDay = tips.optInt("total_count_perday", 7);
                totalCntPerWeek = tips.optInt("total_count_perweek", 21);
                totalDaysPerGame = tips.optInt("total_days_pergame", 2);
                totalCntPerDayPerGame = tips.optInt("total_count_perday_pergame", 7);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Api.ApiError e) {
            e.printStackTrace();
        } finally {
            response.close();
        }
        // The callback runs before the new state is saved, and it also runs when parsing failed.
        if(mCallback != null)
            mCallback.run();
        // accTipPkgs stays null when the reply can't be parsed, and in that case nothing is saved.
        if (accTipPkgs != null) {
            AccNotifier.saveNotifyState(mContext, accTipPkgs, totalCntPerDayPerGame
                    , totalDaysPerGame, totalCntPerDay, totalCntPerWeek);
        }
    }

    public void setCallback(Runnable callback) {
        mCallback = callback;
    }

}
