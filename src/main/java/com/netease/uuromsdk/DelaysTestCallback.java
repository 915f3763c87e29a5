/*
 * Receives the outcome of a one-off latency test and reports it to a DelaysListener. Each result
 * is scored through kit.computeScore. The average time of the first result, in the order received,
 * is then returned with CODE_SUCCESS. An empty list or a pinger error gives CODE_SPEED_TEST_ERROR
 * with time -1.
 */
package com.netease.uuromsdk;

import com.netease.uuromsdk.ping.AbstractPinger;
import com.netease.uuromsdk.utils.FeedbackLogger;

import java.util.List;

/**
 * 测速回调
 */
class DelaysTestCallback implements AbstractPinger.PingListener {
    final UUKit kit;
    final long startTime;
    final DelaysListener listener;

    DelaysTestCallback(UUKit kit, long startTime, DelaysListener listener) {
        this.kit = kit;
        this.startTime = startTime;
        this.listener = listener;
    }

    @Override
    public void onProgress(int current) {
        // 不需要进度通知
    }

    @Override
    public void onResult(List<AbstractPinger.PingResult> pingResults) {
        FeedbackLogger.getInstance().logInfo("BOOST", "测速完成: 返回结果" + pingResults.size() + "个 , 耗时: " + (System.currentTimeMillis() - startTime) + "ms");
        if (pingResults.size() == 0) {
            listener.onResponse(UUKit.CODE_SPEED_TEST_ERROR, -1, "测速失败");
            return;
        }
        // 计算分数
        for (AbstractPinger.PingResult pingResult : pingResults) {
            // minTime and maxTime are overwritten with scores, so they no longer hold times after
            // this loop; avgTime is left as measured and is the value reported.
            pingResult.minTime = kit.computeScore(pingResult, false); // minTime 完整的评分
            pingResult.maxTime = kit.computeScore(pingResult, true); // maxTime 前半段的评分
        }

        listener.onResponse(UUKit.CODE_SUCCESS, pingResults.get(0).avgTime, "成功");
    }

    @Override
    public void onError(Throwable error) {
        error.printStackTrace();

        FeedbackLogger.getInstance().logError("BOOST", "测速失败: " + error);
        listener.onResponse(UUKit.CODE_SPEED_TEST_ERROR, -1, "测速失败");
    }
}
