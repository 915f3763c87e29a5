/*
 * Fetches the list of packages that should show acceleration tips, together with the tip limits,
 * then saves both through AccNotifier. run enqueues the request with itself as the OkHttp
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

public class TipsConfigFetcher implements Runnable, Callback {

    private Context context;
    private Runnable callback;

    public TipsConfigFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // These defaults apply when the response has no "tips_settings" object or a field is
        // missing: 7 tips per game per day, 2 days per game, 7 per day overall and 21 per week.
        int countPerDayPerGame = 7;
        int countPerDay = 7;
        int days = 2;
        int countPerWeek = 21;

        Set<String> popTipPackages = null;
        try {
            JSONObject data = AccGamesRequest.parseResponse(response.body().string());
            popTipPackages = AccGamesRequest.getAccTipPkgs(data);

            JSONObject config = data.optJSONObject("tips_settings");
            if (config != null) {
                countPerDayPerGame = config.optInt("total_count_perday_pergame", 7);
                days = config.optInt("total_days_pergame", 2);
                countPerDay = config.optInt("total_count_perday", 7);
                countPerWeek = config.optInt("total_count_perweek", 21);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Api.ApiError e) {
            e.printStackTrace();
        }
        finally {
            response.close();
        }

        // The callback runs before the notify state is saved, so code it triggers cannot count on
        // the new settings yet.
        if (callback != null) {
            callback.run();
        }

        // A failed parse or an API error leaves popTipPackages null, and then nothing is saved.
        if (popTipPackages != null) {
            AccNotifier.saveNotifyState(context, popTipPackages, countPerDayPerGame, days, countPerDay, countPerWeek);
        }
    }

    @Override
    public void run() {
        Call call = RequestManager.getOkHttpClient().newCall(AccGamesRequest.build());
        call.enqueue(this);
    }
}
