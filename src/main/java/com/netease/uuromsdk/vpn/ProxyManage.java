/*
 * Keeps the static state of the acceleration VPN: a list of boost proxies, each pairing an acc and
 * its main link with the game rules routed through it, plus static entry points around the native
 * methods. Starting a game goes through addGameRoute, which needs a running listener. Stopping a
 * game removes its rules, stops the main link of any proxy left empty, saves the cache, and closes
 * the divider once the counter reaches zero. While running, resolved DNS answers add host routes
 * to matching rules, getProxyInfo and getSniInfo pick the proxy for a destination, and a
 * DividerThread drains queued connection reports into per-host stats. Most reads and writes of the
 * proxy list hold the ProxyManage class lock, the same monitor used by the static synchronized
 * methods.
 */
package com.netease.uuromsdk.vpn;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.netease.ps.framework.utils.ListUtils;
import com.netease.ps.framework.utils.Logger;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.common.SdkConfig;
import com.netease.uuromsdk.helper.AccelerationHelper;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.event.AccStopEvent;
import com.netease.uuromsdk.event.MainLinkRunningResult;
import com.netease.uuromsdk.event.ProxyRunningEvent;
import com.netease.uuromsdk.model.Acc;
import com.netease.uuromsdk.model.Game;
import com.netease.uuromsdk.model.Host;
import com.netease.uuromsdk.model.Route;
import com.netease.uuromsdk.model.RouteDomain;
import com.netease.uuromsdk.model.SNIServer;
import com.netease.uuromsdk.utils.AppContext;
import com.netease.uuromsdk.utils.ConfigCache;
import com.netease.uuromsdk.utils.DnsResolver;
import com.netease.uuromsdk.utils.ErrorReporter;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.InetAddressUtils;
import com.netease.uuromsdk.utils.NetworkBinder;
import com.netease.uuromsdk.utils.RouteUtils;
import com.netease.uuromsdk.utils.SupportChecker;
import com.netease.uuromsdk.utils.TelephonyUtils;

import org.greenrobot.eventbus.EventBus;

import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ProxyManage {
    /**
     * Live list of proxies. getBoostProxyList returns this same object, so anyone iterating it
     * should hold the class lock or catch ConcurrentModificationException, as the unsynchronized
     * readers below do.
     */
    private static List<BoostProxy> boostProxies = new ArrayList();
    private static Divider listener;
    /**
     * Exact host names whose resolved addresses get a host route in every rule (see dnsResolved).
     * setRouteHosts swaps in a new list rather than editing this one.
     */
    private static List<String> routeHosts = new ArrayList();
    private static DividerThread dividerThread;
    /**
     * Per-destination counters built by the divider thread. Entries are keyed in practice by host,
     * port and protocol, and each keeps the set of names that resolved to its host.
     */
    private static List<ConnectionStats> connectionStats = Collections.synchronizedList(new ArrayList());
    /**
     * Uids whose connections may create new ConnectionStats. Clearing it replaces the list with a
     * fresh empty one.
     */
    private static List<Integer> allowedUids = new ArrayList();
    /**
     * Connection reports waiting for the divider thread. getProxyWriteFd produces them and
     * DividerThread.run consumes them with take().
     */
    private static LinkedBlockingQueue<RouteEntry> pendingConnections = new LinkedBlockingQueue();
    /**
     * Triples of (address, host name, alias), kept without duplicates. Iteration and
     * check-then-add happen inside synchronized(dnsRecords), because the synchronized list wrapper
     * only guards single calls.
     */
    private static final List<TripleKey> dnsRecords = Collections.synchronizedList(new ArrayList());
    /**
     * Addresses that have matched a route in getProxyInfo, added once each.
     */
    private static List<String> proxiedIps = Collections.synchronizedList(new ArrayList());
    /**
     * Per-gid log lines, deduplicated, that build up while a game is boosted. They are written to
     * the feedback log and dropped when the game stops.
     */
    private static Map<String, List<String>> gameLogs = new HashMap();
    /**
     * Time of the last online report in checkProxyRunning. Zero means no proxy is currently
     * reported as running.
     */
    private static long lastProxyTime = 0L;
    /**
     * Cleared by resetChannelsIfIdle when the last dual-channel game stops.
     */
    private static SparseIntArray channelMap = new SparseIntArray();
    /**
     * Account name cached on first use by getProxyInfo and getSniInfo. While it is still null,
     * each call reads it from the preference store again.
     */
    public static String sProxyUserName = null;

    static void setListener(Divider divider) {
        listener = divider;
    }

    static Divider getListener() {
        return listener;
    }

    /**
     * Does nothing for an empty gid or a gid with no buffered lines, so the stop message is also
     * written only when logs existed. Otherwise it writes each buffered line in order, drops the
     * entry and adds one stop line.
     */
    private static void clearGameBoostLogs(String gid) {
        List<String> logs = gameLogs.get(gid);
        if (ValidationUtils.allStringsNotEmpty(gid) && logs != null) {
            Iterator<String> iterator = logs.iterator();

            while(iterator.hasNext()) {
                String log = iterator.next();
                FeedbackLogger.getInstance().logInfo("BOOST", log);
            }

            gameLogs.remove(gid);
            FeedbackLogger.getInstance().logInfo("BOOST", "游戏(gid:" + gid + ")停止加速");
        }

    }

    static void setRouteHosts(ArrayList<String> hosts) {
        routeHosts = hosts;
    }

    public static native void startVPN(int fd, int mtu);

    public static native void stopVPN();

    public static native void useLog(boolean enabled);

    public static native int getUid(String address, int port, int protocol, int version);

    public static native void closeFd(int fd);

    public static native String getDNS(String host);

    /**
     * All three protect overloads read listener once into a local, so a concurrent setListener
     * cannot null it between the check and the call. Each returns false when no listener is set.
     */
    static boolean protectSocket(Socket socket) {
        Divider divider = listener;
        if (divider == null) {
            Logger.log("protect failed, listener is null.");
            return false;
        } else {
            return divider.protectSocket(socket);
        }
    }

    public static boolean protect(int fd) {
        Divider divider = listener;
        if (divider == null) {
            Logger.log("protect failed, listener is null.");
            return false;
        } else {
            return divider.protectFd(fd);
        }
    }

    public static boolean protect(DatagramSocket socket) {
        Divider divider = listener;
        if (divider == null) {
            Logger.log("protect failed, listener is null.");
            return false;
        } else {
            return divider.protectDatagram(socket);
        }
    }

    /**
     * Delegates to NetworkBinder with the caller's network type.
     */
    public static boolean isNetworkAvailable(int type) {
        return NetworkBinder.isNetworkAvailable(type);
    }

    /**
     * Always returns -1. A report for a connection already waiting in the queue only adds dataSize
     * to that entry's dataSize, so repeated reports merge until the divider thread takes the entry.
     */
    public static int getProxyWriteFd(String host, int port, String sourceAddress, int sourcePort, int ipVersion, int protocol, int dataSize, int channelNum) {
        try {
            RouteEntry entry = findConnection(host, port, sourceAddress, sourcePort, ipVersion, protocol, channelNum);
            if (entry == null) {
                pendingConnections.put(new RouteEntry(host, port, sourceAddress, sourcePort, ipVersion, protocol, dataSize, channelNum == 0));
            } else {
                entry.dataSize += dataSize;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return -1;
    }

    /**
     * Linear scan of the pending queue; returns the first entry whose matches call accepts. A
     * channelNum of 0 is passed on as a boolean, in the same way getProxyWriteFd stores it in a
     * new entry. Returns null on an empty queue.
     */
    private static RouteEntry findConnection(String host, int port, String sourceAddress, int sourcePort, int ipVersion, int protocol, int channelNum) {
        Iterator<RouteEntry> iterator = pendingConnections.iterator();

        RouteEntry routeEntry;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            routeEntry = iterator.next();
        } while(!routeEntry.matches(host, port, sourceAddress, sourcePort, ipVersion, protocol, channelNum == 0));

        return routeEntry;
    }

    /**
     * Waits 300 ms before telling the listener to start. If the sleep is interrupted, the
     * interruption is reported but start is still called. Nothing happens without a listener.
     */
    public static void dividerRunning() {
        Logger.log("dividerRunning call");
        if (listener != null) {
            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }

            Logger.log("dividerRunning call onDividerStart");
            listener.start();
        }

    }

    /**
     * Called by the divider when its engine has stopped; the service then closes.
     */
    public static void dividerClosed() {
        Logger.log("dividerClosed call");
        if (listener != null) {
            listener.onClosed();
        }
    }

    static void clearAllowedUids() {
        allowedUids = new ArrayList();
    }

    /**
     * The old thread is shut down first because shutdown clears the shared pending queue. Doing it
     * after the new thread starts would drop the new thread's entries. The consumer thread is
     * running before startVPN is called with the descriptor and SdkConfig.mtu.
     */
    static void startDivider(int fd) {
        if (dividerThread != null) {
            dividerThread.shutdown();
        }

        dividerThread = new DividerThread();
        dividerThread.start();
        startVPN(fd, SdkConfig.mtu);
    }

    /**
     * saveBoostCache runs before the proxy list is cleared, so the cache still holds the current
     * proxies for a later restoreBoostCache. Saving after clearing would find no pairs and clear
     * the cache. Each proxy's main link is stopped and each rule's buffered game logs are flushed
     * before the list is emptied. The VPN stop tasks then run on two new threads without being
     * awaited.
     */
    public static void closeDivider() {
        FeedbackLogger.getInstance().logInfo("BOOST", "关闭divider");
        saveBoostCache();
        DividerThread thread = dividerThread;
        if (thread != null) {
            thread.shutdown();
            dividerThread = null;
        }

        for (BoostProxy boostProxy : getBoostProxyList()) {
            boostProxy.mainLink.stop();
            for (AccRule accConfig : boostProxy.rules) {
                clearGameBoostLogs(accConfig.gid);
            }
            boostProxy.rules.clear();
        }

        getBoostProxyList().clear();
        lastProxyTime = 0L;
        new Thread(new StopVpnTask()).start();
        new Thread(new TerminateVpnTask()).start();
    }

    /**
     * Asks the listener to stop, then clears the allowed uids, so no new stats are created for new
     * connections.
     */
    public static void terminate() {
        Divider divider = listener;
        if (divider != null) {
            divider.stop();
        }

        clearAllowedUids();
    }

    /**
     * Removes every rule with the game's gid from every proxy. A proxy whose rule list becomes
     * empty has its main link stopped and is removed through the iterator. The inner do-while
     * moves to the next proxy while rules remain and falls through to the stop and remove only for
     * an emptied proxy. If a ConcurrentModificationException interrupts the scan, it is reported,
     * and isBoosted, the log flush and the uid clear are skipped.
     */
    private static void removeGameRoute(Game game) {
        synchronized(ProxyManage.class) {
            try {
                FeedbackLogger.getInstance().logInfo("BOOST", "移除游戏路由段 " + game.name + "");
                Iterator<BoostProxy> iterator = getBoostProxyList().iterator();

                proxyLoop:
                while(true) {
                    BoostProxy boostProxy;
                    do {
                        if (!iterator.hasNext())
                            break proxyLoop;

                        boostProxy = iterator.next();
                        Iterator<AccRule> ruleIterator = boostProxy.rules.iterator();

                        while (ruleIterator.hasNext()) {
                            if (ruleIterator.next().gid.equals(game.gid)) {
                                ruleIterator.remove();
                            }
                        }
                    } while (boostProxy.rules != null && boostProxy.rules.size() != 0);

                    boostProxy.mainLink.stop();
                    iterator.remove();
                }

                game.isBoosted = false;
                clearGameBoostLogs(game.gid);
                clearAllowedUids();
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Needs a running listener, otherwise returns false after logging why. A rule for an acc that
     * already has a proxy joins that proxy and gets beginTime set to now. Otherwise a new proxy is
     * built with retryLimit.
     */
    public static synchronized boolean addGameRoute(Acc acc, AccRule rule, int retryLimit) {

        // A rule whose acc equals that of an existing proxy is added to that proxy, posts a
        // running result, saves the cache and clears the allowed uids. The new-proxy path does
        // none of these here.
        FeedbackLogger.getInstance().logInfo("BOOST", "开始添加路由");
            if (listener != null && listener.isRunning()) {
                Iterator<BoostProxy> iterator = getBoostProxyList().iterator();
                BoostProxy boostProxy;

                while (iterator.hasNext()) {
                    boostProxy = iterator.next();
                    if (boostProxy.acc.equals(acc)) {
                        rule.beginTime = System.currentTimeMillis();
                        boostProxy.rules.add(rule);
                        EventBus.getDefault().post(new MainLinkRunningResult(true, false));
                        saveBoostCache();
                        clearAllowedUids();
                        return true;
                    }
                }

                // The new proxy joins the list only when rule.beginTime is not -1. Its main link
                // is started in both cases and the call returns true.
                boostProxy = new BoostProxy(acc, rule, retryLimit);

                // 判断 beginTime 是否不等于 -1，并且在满足条件的情况下添加到列表中
                if (rule.beginTime != -1L) {
                    getBoostProxyList().add(boostProxy);
                }

                boostProxy.mainLink.start();

                return true;
            } else {
                // Each failure cause is logged separately before false is returned.
                if (listener == null) {
                    FeedbackLogger.getInstance().logError("BOOST", "sListener 为 null");
                } else if (!listener.isRunning()) {
                    FeedbackLogger.getInstance().logError("BOOST", "divider 没有运行");
                }

                return false;
            }
    }


    /**
     * Posts true only on the first online report after an offline state, and posts false only
     * after more than 60000 ms with no online report. Example: an online report at t=0 posts true.
     * An offline check at t=30000 does nothing. An offline check at t=61000 resets the time to 0
     * and posts false, so the next online report posts true again.
     */
    public static synchronized void checkProxyRunning(boolean isProxyOnline) {
        if (isProxyOnline) {
            if (lastProxyTime == 0L) {
                EventBus.getDefault().post(new ProxyRunningEvent(true));
            }

            lastProxyTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastProxyTime > 60000L && lastProxyTime != 0L) {
            lastProxyTime = 0L;
            EventBus.getDefault().post(new ProxyRunningEvent(false));
        }

    }

    /**
     * resetChannelsIfIdle runs before removeGameRoute because it finds the game's proxy through
     * getProxyModel, which only succeeds while the game's rule is still in the list. When the
     * acceleration counter is zero the divider closes. Otherwise an AccStopEvent tells listeners
     * that only this gid stopped.
     */
    public static synchronized void stopAcceleration(Game game) {
        resetChannelsIfIdle(game);
        removeGameRoute(game);
        saveBoostCache();
        if (AccelerationHelper.getInstance().createCounter().count() == 0) {
            closeDivider();
        } else {
            EventBus.getDefault().post(new AccStopEvent(game.gid));
        }

    }

    /**
     * Same sequence as the single-game overload, except that the cache is saved once after all
     * games are removed. One AccStopEvent then carries every gid from the input list, in input
     * order.
     */
    public static synchronized void stopAcceleration(List<Game> gameList) {
        Iterator<Game> iterator = gameList.iterator();

        while(iterator.hasNext()) {
            Game game = iterator.next();
            resetChannelsIfIdle(game);
            removeGameRoute(game);
        }

        saveBoostCache();
        if (AccelerationHelper.getInstance().createCounter().count() == 0) {
            closeDivider();
        } else {
            List<String> gids = new ArrayList(gameList.size());
            Iterator<Game> gameIterator = gameList.iterator();

            while(gameIterator.hasNext()) {
                Game game = gameIterator.next();
                gids.add(game.gid);
            }

            EventBus.getDefault().post(new AccStopEvent(gids));
        }

    }

    /**
     * Channels are reset only if no rule of another game in any proxy is dual-channel, and only if
     * both the game and its proxy are dual-channel. Example: stopping dual-channel game A while
     * game B has a dual-channel rule leaves channelMap untouched.
     */
    private static void resetChannelsIfIdle(Game game) {
        boolean otherDualChannel = false;
        Iterator<BoostProxy> iterator = getBoostProxyList().iterator();

        while(iterator.hasNext()) {
            BoostProxy boostProxy = iterator.next();

            for (AccRule accConfig : boostProxy.rules) {
                if (!accConfig.gid.equals(game.gid) && accConfig.dualChannel) {
                    otherDualChannel = true;
                    break;
                }
            }
        }

        if (!otherDualChannel) {
            BoostProxy proxyModel = getProxyModel(game.gid);
            if (game.dualChannel && proxyModel != null && proxyModel.dualChannel) {
                channelMap.clear();
            }
        }

    }

    public static synchronized void stopAccelerationGids(List<String> gids) {
        if (gids != null) {
        }
    }

    public static void doubleAssuranceSwitch(int v, int port) {
    }

    public static synchronized void dnsResolved(String hostName, String alias, String address) {
        TripleKey tripleKey = new TripleKey(address, hostName, alias);
        synchronized(dnsRecords) {
            if (!dnsRecords.contains(tripleKey)) {
                dnsRecords.add(tripleKey);
            }
        }

        InetAddress inetAddress;
        try {
            // The address is normalized before use, so the route strings built below come from the
            // normalized form.
            inetAddress = InetAddressUtils.normalizeAddress(InetAddress.getByName(address));
        } catch (Exception e) {
            Logger.log("convert address failed: " + address);
            e.printStackTrace();
            return;
        }

        Iterator<BoostProxy> iterator = getBoostProxyList().iterator();
        proxyLoop:
        while(true) {
            while(true) {
                if (!iterator.hasNext()) {
                    break proxyLoop;
                }

                BoostProxy boostProxy = iterator.next();
                Iterator<AccRule> ruleIterator = boostProxy.rules.iterator();

                ruleLoop:
                while(ruleIterator.hasNext()) {
                    AccRule rule = ruleIterator.next();
                    boolean isMatched = false;
                    Iterator<String> hostIterator = routeHosts.iterator();

                    while(hostIterator.hasNext()) {
                        String routeHost = hostIterator.next();
                        if (routeHost.equals(hostName) || routeHost.equals(alias)) {
                            Route route = new Route(inetAddress.getHostAddress(), "255.255.255.255", false);
                            if (!rule.routes.contains(route)) {
                                rule.routes.add(0, route);
                                if (!SupportChecker.isSupported()) {
                                    Logger.log("dynamically add route: " + route.toString());
                                }
                            }

                            isMatched = true;
                            continue ruleLoop;
                        }
                    }

                    // Only reached when no routeHosts entry matched. The first domain that matches
                    // hostName or alias with accTraffic set adds a route flagged true and then
                    // returns from the whole method, so later rules and proxies are not visited
                    // for this answer. Matching domains without accTraffic, and IPv6 addresses,
                    // are skipped.
                    if (!isMatched) {
                        Iterator<RouteDomain> domainIterator = rule.routeDomains.iterator();

                        while(true) {
                            domainLoop:
                            while(true) {
                                RouteDomain routeDomain;
                                do {
                                    if (!domainIterator.hasNext()) {
                                        continue ruleLoop;
                                    }

                                    routeDomain = domainIterator.next();
                                } while(!routeDomain.match(hostName) && !routeDomain.match(alias));

                                if (routeDomain.accTraffic) {
                                    if (inetAddress instanceof Inet6Address) {
                                        continue domainLoop;
                                    }

                                    Route route = new Route(inetAddress.getHostAddress(), "255.255.255.255", true);
                                    if (!SupportChecker.isSupported()) {
                                        Logger.log("dynamically add route: " + route.toString());
                                    }

                                    if (!rule.routes.contains(route)) {
                                        rule.routes.add(0, route);
                                    }

                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs every cached pair back through addGameRoute with a retry limit of 2. Because
     * addGameRoute needs a running listener, a restore before the divider runs reports one failure
     * per pair but keeps going.
     */
    static void restoreBoostCache() {
        synchronized (ProxyManage.class) {
            FeedbackLogger.getInstance().logInfo("BOOST", "恢复加速配置缓存");
            ArrayList<AccRulePair> pairs = ConfigCache.getProxyCache();
            if (pairs != null) {
                Iterator<AccRulePair> iterator = pairs.iterator();

                while (iterator.hasNext()) {
                    AccRulePair pair = iterator.next();
                    boolean added = addGameRoute(pair.acc, pair.rules, 2);
                    if (!added) {
                        Logger.log("addGameRoute error");
                        FeedbackLogger.getInstance().logError("BOOST", "恢复加速配置后，添加路由失败");
                        Exception exception = new Exception("ProxyManage: initFromCache addGameRoute failed");
                        exception.printStackTrace();
                        ErrorReporter.report(exception);
                    }
                }
            }
        }
    }

    /**
     * Flattens the proxies into one pair per rule, so a proxy with three rules gives three pairs
     * sharing its acc. When no rules remain, the cache is cleared instead of saved as empty.
     */
    static void saveBoostCache() {
        synchronized(ProxyManage.class) {
            ArrayList<AccRulePair> accRulePairs = new ArrayList();
            Iterator<BoostProxy> proxyIterator = getBoostProxyList().iterator();

            while(proxyIterator.hasNext()) {
                BoostProxy boostProxy = proxyIterator.next();
                Iterator<AccRule> ruleIterator = boostProxy.rules.iterator();

                while(ruleIterator.hasNext()) {
                    AccRule rule = ruleIterator.next();
                    accRulePairs.add(AccRulePair.create(boostProxy.acc, rule));
                }
            }

            if (accRulePairs.size() > 0) {
                if (!ConfigCache.saveProxyCache(accRulePairs)) {
                    FeedbackLogger.getInstance().logError("BOOST", "保存加速配置缓存失败");
                }
            } else {
                ConfigCache.clearProxyCache();
            }

        }
    }

    /**
     * Returns the live list, not a copy. Adding to or removing from it changes the manager's
     * state.
     */
    public static synchronized List<BoostProxy> getBoostProxyList() {
        return boostProxies;
    }

    /**
     * Returns the first proxy holding a rule for gid, or null. getProxyModel does the same scan
     * without taking the lock.
     */
    public static BoostProxy getBoostProxy(String gid) {
        synchronized (ProxyManage.class) {
            for (BoostProxy boostProxy : getBoostProxyList()) {
                for (AccRule accConfig : boostProxy.rules) {
                    if (accConfig.gid.equals(gid)) {
                        return boostProxy;
                    }
                }
            }

            return null;
        }
    }

    /**
     * One acc per proxy, in list order.
     */
    public static List<Acc> getAccList() {
        synchronized(ProxyManage.class) {
            ArrayList<Acc> acc = new ArrayList();
            Iterator<BoostProxy> iterator = getBoostProxyList().iterator();

            while(iterator.hasNext()) {
                BoostProxy boostProxy = iterator.next();
                acc.add(boostProxy.acc);
            }

            return acc;
        }
    }

    /**
     * One main-link IP per proxy, in list order. The divider thread uses it to skip traffic aimed
     * at the proxies themselves.
     */
    public static List<String> getAccIPList() {
        synchronized (ProxyManage.class) {
            ArrayList<String> ips = new ArrayList();
            Iterator<BoostProxy> iterator = getBoostProxyList().iterator();

            while(iterator.hasNext()) {
                BoostProxy boostProxy = iterator.next();
                ips.add(boostProxy.mainLink.getIp());
            }

            return ips;
        }
    }

    /**
     * First rule with this gid in list order, or null when the game is not routed.
     */
    public static AccRule getRouteModel(String gid) {
        synchronized (ProxyManage.class) {
            Iterator<BoostProxy> iterator = getBoostProxyList().iterator();

            while (iterator.hasNext()) {
                BoostProxy boostProxy = iterator.next();

                for (AccRule rule : boostProxy.rules) {
                    if (rule.gid.equals(gid)) {
                        return rule;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Each gid appears once, even when several rules or proxies share it.
     */
    public static List<String> getAllGids() {
        synchronized(ProxyManage.class) {
            List<String> allGids = new ArrayList();
            Iterator<BoostProxy> iterator = getBoostProxyList().iterator();

            while(iterator.hasNext()) {
                BoostProxy boostProxy = iterator.next();

                for (AccRule rule : boostProxy.rules) {
                    if (!allGids.contains(rule.gid)) {
                        allGids.add(rule.gid);
                    }
                }
            }

            return allGids;
        }
    }

    /**
     * Takes no lock. A ConcurrentModificationException ends the scan, and the gids collected so
     * far are returned. Duplicates are kept.
     */
    public static List<String> getAcceleratedGids(){
        List<String> allGids = new ArrayList();
        try {
            Iterator<BoostProxy> iterator = getBoostProxyList().iterator();

            while(iterator.hasNext()) {
                BoostProxy boostProxy = iterator.next();

                for (AccRule rule : boostProxy.rules) {
                    allGids.add(rule.gid);
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }

        return allGids;
    }

    /**
     * The do-while skips proxies whose main link IP differs from accIP. Every proxy with that IP
     * adds all its rule gids, so the result can span several proxies.
     */
    public static synchronized List<String> getAcceleratedGidsBaseOnAccIP(String accIP){
        List<String> gids = new ArrayList();
        Iterator<BoostProxy> proxyIterator = getBoostProxyList().iterator();
        while(true) {
            BoostProxy boostProxy;

            do {
                if (!proxyIterator.hasNext()) {
                    return gids;
                }

                boostProxy = proxyIterator.next();

            } while(!boostProxy.mainLink.getIp().equals(accIP));

                Iterator<AccRule> ruleIterator = boostProxy.rules.iterator();

                while(ruleIterator.hasNext()) {
                    AccRule rule = ruleIterator.next();
                    gids.add(rule.gid);
            }
        }
    }

    /**
     * Returns the rule's beginTime, or -1 when no rule has this gid. getBoostTime computes the
     * same value.
     */
    public static long getAccelerateTime(String gid) {

        AccRule rule = getRouteModel(gid);
        return rule != null ? rule.beginTime : -1L;
    }

    public static BoostProxy getProxyModel(String gid) {
        Iterator<BoostProxy> proxyIterator = getBoostProxyList().iterator();

        while(proxyIterator.hasNext()) {
            BoostProxy boostProxy = proxyIterator.next();
            Iterator<AccRule> ruleIterator = boostProxy.rules.iterator();

            while(ruleIterator.hasNext()) {
                AccRule rule = ruleIterator.next();
                if (rule.gid.equals(gid)) {
                    return boostProxy;
                }
            }
        }

        return null;
    }

    /**
     * gid is the receiver of equals, so a null gid throws instead of returning false. A
     * ConcurrentModificationException is reported and the result is false.
     */
    public static boolean isBoosted(String gid) {
        try {
            Iterator<BoostProxy> proxyIterator = getBoostProxyList().iterator();
            while(proxyIterator.hasNext()) {
                BoostProxy boostProxy = proxyIterator.next();
                Iterator<AccRule> ruleIterator = boostProxy.rules.iterator();

                while(ruleIterator.hasNext()) {
                    AccRule rule = ruleIterator.next();
                    if (gid.equals(rule.gid)) {
                        return true;
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return false;
    }

    /**
     * Returns SdkConfig.dnsServer when any rule has a domain with accDNS set that matches the
     * name. Otherwise it returns an empty string, not null.
     */
    public static synchronized String getDnsServerBaseOnDomain(String domain) {
        for (BoostProxy boostProxy : getBoostProxyList()) {
            Iterator<AccRule> iterator = boostProxy.rules.iterator();
            while (iterator.hasNext()) {
                for (RouteDomain routeDomain : iterator.next().routeDomains) {
                    if (routeDomain.accDNS && routeDomain.match(domain)) {
                        return SdkConfig.dnsServer;
                    }
                }
            }
        }

        return "";
    }

    /**
     * Asks the resolver for server 2 when dns equals UUVpnService.DNS_2 and for server 1
     * otherwise. An empty answer falls back to the given dns.
     */
    public static String getSystemDnsServer(String dns) {
        String systemDns = DnsResolver.getDnsServer(dns.equals(UUVpnService.DNS_2) ? 2 : 1);
        if (TextUtils.isEmpty(systemDns)) {
            return dns;
        }

        return systemDns;
    }

    /**
     * Returns null for a missing account, a private address, a main-link IP, an address excluded
     * by any route of a rule, or no match. A match returns six strings: acc ip:port, the acc
     * address for the SIM operator, the user name, session id, encryption key and channel count.
     */
    public static synchronized String[] getProxyInfo(int protocol, String address) {
        Context context = AppContext.getContext().getApplicationContext();
        if (sProxyUserName == null) {
            PreferenceStore store = new PreferenceStore(context);
            sProxyUserName = store.getDecryptedString("account", null);
            if (sProxyUserName == null) {
                return null;
            }
        }

        if (RouteUtils.isPrivateAddress(address)) {
            return null;
        } else {
            try {
                Iterator<BoostProxy> proxyIterator = getBoostProxyList().iterator();

                while(true) {
                    if (!proxyIterator.hasNext()) {
                        return null;
                    }

                    BoostProxy boostProxy = proxyIterator.next();
                    // 目标是加速节点本身时不再转发
                    if (boostProxy.mainLink.getIp().equals(address)) {
                        return null;
                    }

                    Iterator<AccRule> ruleIterator = boostProxy.rules.iterator();

                    while(ruleIterator.hasNext()) {
                        AccRule rule = ruleIterator.next();
                        String gid = rule.gid;
                        // All routes of a rule are first checked for exclusion, and only then for
                        // inclusion. An exclusion anywhere in the rule therefore wins over an
                        // inclusion listed before it.
                        Iterator<Route> routeIterator = rule.routes.iterator();

                        while(routeIterator.hasNext()) {
                            Route route = routeIterator.next();

                            try {
                                if (route.shouldNotRoute(address)) {
                                    // Log lines are buffered per gid with duplicates dropped, so
                                    // repeated lookups of the same address add one line.
                                    // clearGameBoostLogs writes them out when the game stops.
                                    String message = "游戏(gid:" + gid + ", ip:" + address + ")不走加速";
                                    List<String> logs = gameLogs.get(gid);
                                    if (logs == null) {
                                        logs = new ArrayList();
                                        logs.add(message);
                                        gameLogs.put(gid, logs);
                                    } else if (!logs.contains(message)) {
                                        logs.add(message);
                                    }

                                    return null;
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                ErrorReporter.report(e);
                            }
                        }

                        routeIterator = rule.routes.iterator();

                        while(routeIterator.hasNext()) {
                            Route route = routeIterator.next();

                            try {
                                if (route.shouldRoute(address)) {
                                    Acc acc = boostProxy.acc;
                                    if (!proxiedIps.contains(address)) {
                                        proxiedIps.add(address);
                                    }

                                    // Marks the proxy online on every routed lookup. That keeps
                                    // lastProxyTime fresh, so checkProxyRunning does not post an
                                    // offline event within 60000 ms of the last routed address.
                                    checkProxyRunning(true);
                                    String message = "游戏(gid:" + gid + ", ip:" + address + ")开始加速(" + acc.ip + ":" + acc.port + ")";
                                    List<String> logs = gameLogs.get(gid);
                                    if (logs == null) {
                                        logs = new ArrayList();
                                        logs.add(message);
                                        gameLogs.put(gid, logs);
                                    } else if (!logs.contains(message)) {
                                        logs.add(message);
                                    }

                                    // "2" only when the rule, its proxy and the multi-tunnel
                                    // setting all allow dual channel. Any one of them being false
                                    // gives "1".
                                    String channelCount = rule.dualChannel && boostProxy.dualChannel && ConfigCache.isMultiTunnelBoostEnabled() ? "2" : "1";

                                    return new String[]{acc.ip + ":" + acc.port, acc.getAccIp(TelephonyUtils.getSimOperator()), sProxyUserName, String.valueOf(boostProxy.sessionId), boostProxy.getEncryptKeyString(), channelCount};
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                ErrorReporter.report(e);
                            }
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
                ErrorReporter.report(e);
                return null;
            }
        }
    }

    public static long getBoostTime(String gid) {
        AccRule rule = getRouteModel(gid);
        return rule != null ? rule.beginTime : -1L;
    }

    /**
     * Single consumer of pendingConnections. One instance runs at a time, replaced by startDivider
     * and stopped by closeDivider.
     */
    private static class DividerThread extends Thread {
        private boolean running = true;

        DividerThread() {
        }

        /**
         * Clearing the queue drops reports not yet taken. The interrupt wakes a blocked take(),
         * whose InterruptedException is caught. The loop then sees running as false and exits.
         */
        public void shutdown() {
            this.running = false;
            ProxyManage.pendingConnections.clear();
            this.interrupt();
        }

        @Override
        public void run() {
            super.run();

            while(this.running) {
                try {
                    RouteEntry route = ProxyManage.pendingConnections.take();
                    // Entries whose host is a private address, is bypassed by RouteUtils, or is a
                    // current main-link IP are dropped without stats, as are the listed ports,
                    // protocol-port pair and address prefixes. getAccIPList takes the class lock
                    // for each entry that reaches it.
                    if (route.port != 7 && (route.port != 123 || route.protocol != 17) && !route.host.startsWith("26.26.") && !route.host.equals("1.0.0.0") && !RouteUtils.isPrivateAddress(route.host) && !RouteUtils.shouldBypass(route.host) && !ProxyManage.getAccIPList().contains(route.host)) {
                        int uid = -1;
                        // The uid is looked up only for protocols 6, 17 or 1 with IP version 4. In
                        // every other case it stays -1.
                        if ((route.protocol == 6 || route.protocol == 17 || route.protocol == 1) && route.ipVersion == 4) {
                            uid = ProxyManage.getUid(route.sourceAddress, route.sourcePort, route.protocol, route.ipVersion);
                        }

                        ConnectionStats stats = null;

                        try {
                            // Entries are matched on host, port and protocol only. If a
                            // ConcurrentModificationException or index error ends the scan early,
                            // stats stays null and the connection is handled as new.
                            Iterator<ConnectionStats> iterator = ProxyManage.connectionStats.iterator();

                            while(iterator.hasNext()) {
                                ConnectionStats candidate = iterator.next();
                                if (candidate.host.equals(route.host) && candidate.port == route.port && candidate.protocol == route.protocol) {
                                    stats = candidate;
                                    break;
                                }
                            }
                        } catch (ConcurrentModificationException | ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                        // An unseen destination gets stats only when its uid is allowed. A uid
                        // left at -1 counts only if -1 itself is in the list. Example: a first
                        // report of 100 bytes gives bytes 100 and count 1; a later report of 50
                        // bytes for the same host, port and protocol gives bytes 150 and count 2.
                        if (stats == null) {
                            if (ProxyManage.allowedUids.contains(uid)) {
                                stats = new ConnectionStats(route.host, route.port, uid, null, route.protocol);
                                stats.bytes = route.dataSize;
                                ++stats.count;
                                ProxyManage.connectionStats.add(stats);
                            }
                        } else {
                            ++stats.count;
                            stats.bytes += route.dataSize;
                        }

                        if (stats != null) {
                            // 将连接与已解析到该 IP 的域名关联
                            synchronized (ProxyManage.dnsRecords) {
                                // For each record whose address equals the connection's host, both
                                // the host name and the alias are added once to the stats' host
                                // set. getSNIIP adds records with the domain in both places, so
                                // such hosts get one name.
                                Iterator<TripleKey> recordIterator = ProxyManage.dnsRecords.iterator();
                                while (recordIterator.hasNext()) {
                                    TripleKey record = recordIterator.next();
                                    if (route.host.equals(record.first)) {
                                        if (!stats.hosts.contains(record.second)) {
                                            stats.hosts.add(record.second);
                                        }
                                        if (!stats.hosts.contains(record.third)) {
                                            stats.hosts.add(record.third);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first host entry in any rule that matches the domain decides the answer. One SNI server
     * is picked from its list, and the scan of that rule's hosts stops even if the pick returns
     * null. A found IP is recorded as a DNS triple so the divider thread can attach the domain to
     * stats. No match returns an empty string.
     */
    public static synchronized String getSNIIP(String domain) {

        if (!SupportChecker.isSupported()) {
            Log.d("ProxyManage", "DNS query: " + domain);
        }


        String result = null;

        for (BoostProxy boostProxy : getBoostProxyList()) {
            for (AccRule accConfig : boostProxy.rules) {
                for (Host host : accConfig.hosts) {
                    if (host.match(domain)) {
                        SNIServer sniServer = ListUtils.pick(host.sniServers);
                        if (sniServer != null) {
                            result = sniServer.ip;
                            if (!SupportChecker.isSupported()) {
                                Logger.log(String.format(Locale.getDefault(), "SNI domain=%s, ip=%s, key=%d", domain, sniServer.ip, sniServer.key));

                            }
                        }
                        break;
                    }
                }
                if (result != null) {
                    break;
                }
            }
            if (result != null) {
                break;
            }
        }
        if (result != null) {
            if (!SupportChecker.isSupported()) {
                Log.d("ProxyManage", "DNS query " + domain + " result: " + result);
            }
            TripleKey triplet = new TripleKey(result, domain, domain);
            synchronized (dnsRecords) {
                if (!dnsRecords.contains(triplet)) {
                    dnsRecords.add(triplet);
                }
            }
        } else {
            return "";
        }
        return result;
    }

    /**
     * Only hosts without accTunnel are searched. The first SNI server with this IP returns its key
     * and a port mapped through portMap, which is keyed by the port as a string. Example: with
     * portMap {"443": 8443}, port 443 gives [key, 8443], while port 80 is absent and gives [key,
     * 80]. Null means no account, a private address, a main-link IP or no matching server.
     */
    public static synchronized int[] getSniInfo(String ip, int port) {

        Context context = AppContext.getContext().getApplicationContext();
        if (sProxyUserName == null) {
            PreferenceStore store = new PreferenceStore(context);
            sProxyUserName = store.getDecryptedString("account", null);
            if (sProxyUserName == null) {
                return null;
            }
        }

        if (RouteUtils.isPrivateAddress(ip)) {
            return null;
        }

        for (final BoostProxy boostProxy : getBoostProxyList()) {
            if (boostProxy.mainLink.getIp().equals(ip)) {
                // is main link
                return null;
            }

            for (final AccRule accConfig : boostProxy.rules) {
                for (final Host host : accConfig.hosts) {
                    if (!host.accTunnel) {
                        for (SNIServer sniServer : host.sniServers) {
                            if (sniServer.ip.equals(ip)) {
                                Integer mappedPort = sniServer.portMap.get(String.valueOf(port));
                                mappedPort = mappedPort == null ? port : mappedPort;
                                if (!SupportChecker.isSupported()) {
                                    Logger.log(String.format(Locale.getDefault(), "SNI ip=%s, key=%d, map port from %d to %d", ip, sniServer.key, port, mappedPort));
                                }
                                return new int[]{sniServer.key, mappedPort};
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Delegates binding of the descriptor to NetworkBinder with the given network flag and returns
     * its result.
     */
    public static boolean bindNetwork(int socketFd, int netFlag) {
        return NetworkBinder.bindSocketFd(socketFd, netFlag);
    }
}
