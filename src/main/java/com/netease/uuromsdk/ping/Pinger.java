/*
 * Configures and drives a ping run and turns the collected round-trip times into per-target
 * results. Callers add targets and a listener, then call start, which launches the sender. The
 * sender and receiver threads write samples into rttsByTarget and call back through postProgress,
 * postError and computeResults, each of which delivers to the listener on the main thread only
 * while running. stop closes the socket and empties the sample lists but keeps the targets, so the
 * same instance can be started again.
 */
package com.netease.uuromsdk.ping;

import com.netease.ps.framework.utils.MathUtils;
import com.netease.uuromsdk.utils.MainThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pinger extends AbstractPinger {

    /**
     * Targets as the caller added them, with accounts and possible duplicates; results follow this
     * order.
     */
    private List<PingTarget> targets = new ArrayList<>();

    boolean receiverStarted = false;

    /**
     * One key per distinct address and port, with no account, so the receiver's lookups match.
     */
    Map<PingTarget, ArrayList<Long>> rttsByTarget = new HashMap<>();

    private PingListener listener;

    Object network = null;

    int timeoutMs = 1000;

    int pingCount = 5;

    int batchSize = 35;
    int batchIntervalMs = 50;
    boolean noBatchDelay = false;

    void postError(final Throwable error) {
        if(!running) return;
        MainThreadUtils.runOnMainThread(() -> notifyError(error));
    }

    private void notifyResult(List<PingResult> result) {
        listener.onResult(result);
    }

    private void notifyError(Throwable e) {
        if(listener != null) {
            listener.onError(e);
        }
    }

    void postProgress(final int progress) {
        if(!running) return;
        MainThreadUtils.runOnMainThread(() -> notifyProgress(progress));
    }

    private void notifyProgress(int progress) {
        if(listener != null) {
            listener.onProgress(progress);
        }
    }

    final void computeResults() {
        if(!isRunning())
            return;

        final List<PingResult> result = new ArrayList<>();

        for (PingTarget target : targets) {

            // Matched by address and port only, since the caller's target may carry an account
            // that the map key lacks.
            ArrayList<Long> rtts = null;
            for(PingTarget pt : rttsByTarget.keySet()) {
                if(pt.port == target.port && pt.address.equals(target.address)){
                    rtts = new ArrayList<Long>(rttsByTarget.get(pt));
                }
            }
            if(rtts == null) {
                continue;
            }

            PingResult r = new PingResult();
            // E.g. 3 replies out of 5 rounds gives a loss rate of 0.4.
            r.lossRate = 1.0f - (float)rtts.size() / pingCount;

            double[] doubles = new double[rtts.size()];
            for (int i = 0; i < doubles.length; ++i) {
                doubles[i] = rtts.get(i) == null ? 0 : rtts.get(i);
            }
            // Jitter is the standard deviation of the samples before trimming.
            r.jitter = (int) MathUtils.standardDeviation(doubles);

            Collections.sort(rtts);
            // Drop the fastest and slowest sample when there are enough of them
            if(rtts.size() > 5) {
                rtts.remove(0);
                rtts.remove(rtts.size() - 1);
            }
            // avgNum stays 1 when no samples arrived, so avgTime is 0 instead of a division by
            // zero; e.g. 10, 20, 30, 40, 50, 60 trims to 20 through 50 and averages 35.
            int avgNum = 1;
            long sum = 0;

            for(Long rtt : rtts) {
                sum += rtt;
            }

            if(!rtts.isEmpty()) avgNum = rtts.size();

            r.avgTime = (int)(sum / avgNum);
            r.target = target;

            result.add(r);
        }

        if(listener != null && isRunning()) {
            MainThreadUtils.runOnMainThread(() -> notifyResult(result));
        }
    }

    final int getReceivedCount() {
        int n = 0;
        for(ArrayList<Long> rtts : rttsByTarget.values()) {
            n += rtts.size();
        }
        return n;
    }

    public Pinger setListener(PingListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The raw target goes into targets, while the map gets an account-free copy only for an unseen
     * address and port, so call this before start since the sender iterates the map keys.
     */
    public Pinger addTarget(AbstractPinger.PingTarget target) {
        this.targets.add(target);
        boolean hasExisted = false;

        for(AbstractPinger.PingTarget pt : rttsByTarget.keySet()) {
            if(pt.address.equals(target.address) && pt.port == target.port)
                hasExisted = true;
        }

        if(!hasExisted) {
            rttsByTarget.put(new PingTarget(target.address, target.port), new ArrayList<Long>(pingCount));
        }
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if(targets.isEmpty()) {
            return;
        }
        running = true;
        startSender();
    }

    void startReceiver() {
        if(!running) return;
        receiverStarted = true;
        new PingReceiver(this).start();
    }

    void startSender() {
        new PingSender(this).start();
    }

    public void stop() {
        shutdown();
        // A later run starts its own receiver and gathers its own samples.
        receiverStarted = false;
        for (ArrayList<Long> rtts : rttsByTarget.values()) {
            rtts.clear();
        }
    }

}
