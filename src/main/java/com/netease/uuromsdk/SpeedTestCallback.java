/*
 * Ranks acceleration nodes after a speed test and hands the best ones to kit. Each result is
 * scored twice through kit.computeScore, with the full score in minTime and the first-half score
 * in maxTime. selectTopNodes orders the results by score, with ties in random order, keeps up to
 * two with different IPs, appends them to kit.mProbeList and calls kit.onSpeedTestFinished. A
 * pinger error skips the ranking but still calls onSpeedTestFinished.
 */
package com.netease.uuromsdk;

import base.common.core.data.json.JsonFormatter;

import com.netease.uuromsdk.ping.AbstractPinger;
import com.netease.uuromsdk.utils.FeedbackLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测速回调
 */
class SpeedTestCallback implements AbstractPinger.PingListener {
    final UUKit kit;
    final long startTime;

    SpeedTestCallback(UUKit kit, long startTime) {
        this.kit = kit;
        this.startTime = startTime;
    }

    @Override
    public void onProgress(int current) {
        // 不需要进度通知
    }

    @Override
    public void onResult(List<AbstractPinger.PingResult> pingResults) {
        FeedbackLogger.getInstance().logInfo("BOOST", "测速完成: 返回结果" + pingResults.size() + "个 , 耗时: " + (System.currentTimeMillis() - startTime) + "ms");
        // 计算分数
        for (AbstractPinger.PingResult pingResult : pingResults) {
            pingResult.minTime = kit.computeScore(pingResult, false); // minTime 完整的评分
            pingResult.maxTime = kit.computeScore(pingResult, true); // maxTime 前半段的评分
        }

        // 选出得分最高的2个节点
        selectTopNodes(pingResults, false);
    }

    @Override
    public void onError(Throwable error) {
        error.printStackTrace();
        FeedbackLogger.getInstance().logError("BOOST", "测速失败: " + error);
        kit.onSpeedTestFinished();
    }

    /**
     * firstHalf chooses the score field used for the sort, the grouping key and the log text:
     * maxTime when true, minTime when false.
     */
    private void selectTopNodes(List<AbstractPinger.PingResult> pingResults, boolean firstHalf) {
        // 选择前两名，但不能是同一个IP的节点
        List<AbstractPinger.PingResult> topNodes = new ArrayList<>();

        // 按照前半段或全程的分数降序排列
        Collections.sort(pingResults, firstHalf ? SpeedTestCallback::compareByFirstHalfScore : SpeedTestCallback::compareByFullScore);
        List<AbstractPinger.PingResult> results = new ArrayList<>();
        // 按分数分组，同分的节点随机打乱后按分数降序合并
        Map<Integer, List<AbstractPinger.PingResult>> groups = new HashMap<>();
        // Results are grouped by exact score. For example, full scores a=90, b=80 and c=90 give
        // groups {90:[a,c], 80:[b]}; after shuffling and sorting the keys as 90, 80, the order is
        // a,c or c,a, then b.
        for (AbstractPinger.PingResult pingResult : pingResults) {
            int key;
            if (firstHalf)
                key = pingResult.maxTime;
            else
                key = pingResult.minTime;
            if (groups.get(key) == null)
                groups.put(key, new ArrayList<>());
            groups.get(key).add(pingResult);
        }
        for (List<AbstractPinger.PingResult> list : groups.values()) {
            // Shuffling within a group gives nodes with equal scores an equal chance of being
            // picked, instead of depending on the order they arrived in.
            Collections.shuffle(list);
        }
        List<Integer> keys = new ArrayList<>(groups.keySet());
        Collections.sort(keys, SpeedTestCallback::compareIntegersDesc);
        for (int key : keys) {
            results.addAll(groups.get(key));
        }

        JsonFormatter jsonFormatter = new JsonFormatter();
        for (AbstractPinger.PingResult pingResult : results) {
            // In the full-score log, the delay shown adds the node's rearDelay to the measured
            // average; the first-half log shows the average alone.
            FeedbackLogger.getInstance().logInfo("BOOST", "测速结果(" + (firstHalf ? "前半段" : "全程") + ")" +
                    "(节点: " + pingResult.target.account.ip + ":" + pingResult.target.account.port + ", " +
                    "延迟: " + (firstHalf ? pingResult.avgTime : pingResult.avgTime + pingResult.target.account.rearDelay) + ", " +
                    "丢包率: " + pingResult.lossRate + ", " +
                    "最后得分: " + (firstHalf ? pingResult.maxTime : pingResult.minTime) + ") => " + jsonFormatter.toJson(pingResult.target.account));

            // Continuing the example, if a and c share an IP, whichever comes first is taken, the
            // other is skipped, and b becomes the second node. The loop keeps running after two
            // are chosen, so every result is still logged.
            if (topNodes.size() < 2) {
                boolean sameZone = false;
                for (AbstractPinger.PingResult topNode : topNodes) {
                    if (topNode.target.account.ip.equals(pingResult.target.account.ip)) {
                        sameZone = true;
                        break;
                    }
                }
                if (!sameZone) {
                    topNodes.add(pingResult);
                }
            }
        }
        // Appends; mProbeList is not cleared here.
        kit.mProbeList.addAll(topNodes);
        kit.onSpeedTestFinished();
    }

    private static int compareByFirstHalfScore(AbstractPinger.PingResult p1, AbstractPinger.PingResult p2) {
        return p2.maxTime - p1.maxTime;
    }

    private static int compareByFullScore(AbstractPinger.PingResult p1, AbstractPinger.PingResult p2) {
        return p2.minTime - p1.minTime;
    }

    private static int compareIntegersDesc(Integer i1, Integer i2) {
        return i2 - i1;
    }
}
