/*
 * Keeps process-wide routing state in a singleton: per-region RTT samples, per-key latencies, a
 * log of distinct routes, and two GeoIP readers built from 7z-packed MaxMind databases.
 * loadIpDatabase must run before region lookups return anything but null. Measured RTTs reach the
 * proxy entries held by SProxyRegistry through applyIso2Rtt and setAccessRtt, while regionRtts is
 * filled through putRegionData. getTProxyInfo ties these together: it maps a destination IP to a
 * country or province, compares the current group's tproxies, its sproxy and any direct RTT,
 * records the route once, and returns the chosen path.
 */
package com.sybetro.utils

import android.system.OsConstants
import android.text.TextUtils
import androidx.annotation.Keep
import com.sybetro.model.RouteRecord
import com.sybetro.model.RttSample
import com.sybetro.model.TProxyEntry
import com.sybetro.model.TProxyGroup
import com.maxmind.db.CHMCache
import com.maxmind.geoip2.DatabaseReader
import com.maxmind.geoip2.exception.AddressNotFoundException
import com.maxmind.geoip2.exception.GeoIp2Exception
import org.apache.commons.compress.archivers.sevenz.SevenZFile
import proxy.SProxyRegistry
import reporting.ErrorReporter
import logging.AppLogger
import java.io.ByteArrayInputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetAddress

/**
 * Static cache of RTT data and IP databases used for routing decisions
 */
object MultiPathCache {
    // Static maps
    private val regionRtts = mutableMapOf<String, MutableMap<String, RttSample>>()
    /**
     * Latencies keyed by an arbitrary string; read with getLatency, which returns null both for a
     * null key and for a missing one.
     */
    private val ipLatencies = mutableMapOf<String, Int>()
    /**
     * Route keys already recorded; add returning false is what keeps routeRecords free of
     * duplicate routes.
     */
    private val loggedRoutes = mutableSetOf<String>()
    private val routeRecords = mutableListOf<RouteRecord>()

    /**
     * Both readers stay null until loadIpDatabase installs them, and a later load replaces the
     * earlier reader.
     */
    private var countryReader: DatabaseReader? = null
    private var provinceReader: DatabaseReader? = null

    @JvmStatic
    fun putRegionData(region: String, data: RttSample) {
        // Creates the inner map on first use, then stores the sample in it under the same region
        // string, overwriting any earlier sample for that key.
        if (!regionRtts.containsKey(region))
            regionRtts[region] = mutableMapOf()
        regionRtts[region]?.let { it[region] = data }
    }

    @JvmStatic
    fun getRegionRtts() = regionRtts

    @JvmStatic
    fun retainAllowedRegions() {
        // Removal goes through the iterator so entries can be dropped while the map is being
        // walked without a ConcurrentModificationException.
        val iter = regionRtts.iterator()
        val regions = RegionWhitelist.getRegions()
        while (iter.hasNext()) {
            if (iter.next().key !in regions)
                iter.remove()
        }
    }

    /**
     * Returns the ISO country code, or null when no country reader is loaded; GeoIP errors such as
     * an unknown address give null silently, and other exceptions are printed first.
     */
    private fun lookupCountry(ip: String): String? {
        if (countryReader == null) return null
        try {
            val addr = InetAddress.getByName(ip)
            return countryReader!!.country(addr).country.isoCode
        } catch (ignored: GeoIp2Exception) {
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return null
    }

    /**
     * Returns the English name of the first subdivision whose name is non-empty, or null when no
     * province reader is loaded, no subdivision has one, or the lookup fails.
     */
    private fun lookupProvince(ip: String): String? {
        try {
            provinceReader?.let {
                val addr = InetAddress.getByName(ip)
                val response = it.city(addr)
                for (sub in response.subdivisions) {
                    sub.names["en"]?.let { name ->
                        if (name.isNotEmpty())
                            return name
                    }
                }
            }
        } catch (ignored: AddressNotFoundException) {
        } catch (exception: GeoIp2Exception) {
            exception.printStackTrace()
        } catch (exception: IOException) {
            exception.printStackTrace()
        }
        return null
    }

    /**
     * Apply ISO to RTT mapping for a specific IP:port
     */
    fun applyIso2Rtt(ip: String, port: Int, iso2rttStr: String): Int {
        // Every matching entry is updated, not just the first; the result is 0 if at least one
        // matched and -1 otherwise.
        var found = false

        for (entry in SProxyRegistry.getSProxies()) {
            // A port of 0 addresses the sproxy itself by host; continue then skips that entry's
            // tproxy groups.
            if (port == 0 && ip == entry.getServer().getHost()) {
                entry.getProxyEntry().parseIso2Rtt(iso2rttStr) { e ->
                    ErrorReporter.report(
                        RuntimeException(
                            "ison2rtt len:${iso2rttStr.length} " +
                                "ip:${entry.getServer().getHost()}" +
                                "\n\n" + e.message
                        )
                    )
                }
                found = true
                continue
            }
            for (group in entry.getTProxyGroups()) {
                for (acc in group.getTProxies()) {
                    if (acc.getIp() == ip && acc.getPort() == port) {
                        // For a tproxy parse error, both the original exception and a wrapper
                        // carrying the string length and address are reported.
                        acc.parseIso2Rtt(iso2rttStr) { e ->
                            ErrorReporter.report(e)
                            ErrorReporter.report(
                                RuntimeException(
                                    "ison2rtt len:${iso2rttStr.length} " +
                                        "acc(${acc.getIp()}:${acc.getPort()})\n\n" + e.message
                                )
                            )
                        }
                        found = true
                    }
                }
            }
        }
        if (found) return 0

        AppLogger.warn("divider2, can't find $ip:$port")
        return -1
    }

    fun getLatency(key: String?): Int? {
        return key?.let { ipLatencies[it] }
    }

    fun clearLatencies() {
        ipLatencies.clear()
    }

    fun setLatency(key: String, latency: Int) {
        ipLatencies[key] = latency
    }

    fun setAccessRtt(ip: String, port: Int, rtt: Int) {
        // Sets the RTT on every tproxy in every registered sproxy that matches ip and port;
        // nothing is reported when none matches.
        for (entry in SProxyRegistry.getSProxies()) {
            for (group in entry.getTProxyGroups()) {
                for (acc in group.getTProxies()) {
                    if (acc.getIp() == ip && acc.getPort() == port) {
                        acc.setRtt(rtt)
                    }
                }
            }
        }
    }

    /**
     * Extract first entry from 7z archive
     */
    private fun extract7zEntry(data: ByteArray): ByteArray? {
        var tmpFile: File? = null
        var sevenZFile: SevenZFile? = null
        try {
            // The archive bytes go to a temp file, and only the first entry is read. The finally
            // block closes the archive and deletes the file on every path.
            tmpFile = File.createTempFile("tmp", null)
            FileOutputStream(tmpFile).use {
                it.write(data)
            }
            sevenZFile = SevenZFile(tmpFile)
            val entry = sevenZFile.nextEntry
            val size = entry.size.toInt()
            val buffer = ByteArray(size)
            // A read may return fewer bytes than asked, so it is repeated until the buffer is full.
            var offset = 0
            while (offset < size) {
                val count = sevenZFile.read(buffer, offset, size - offset)
                if (count < 0) throw EOFException()
                offset += count
            }
            return buffer
        } catch (exception: IOException) {
            exception.printStackTrace()
            return null
        } catch (exception: NoSuchMethodError) {
            exception.printStackTrace()
            return null
        } finally {
            sevenZFile?.close()
            tmpFile?.let { if (it.exists()) it.delete() }
        }
    }

    /**
     * Unpacks the first 7z entry as an MMDB file; the type "Global-Country" installs the country
     * reader and any other type installs the province reader.
     */
    fun loadIpDatabase(ipDataType: String, ipData: ByteArray) {
        val mmdb = extract7zEntry(ipData)
        // On an extraction failure both readers keep their previous values.
        if (mmdb == null) {
            AppLogger.error("IP Data format error")
            return
        }

        val byteStream = ByteArrayInputStream(mmdb)
        try {
            if (ipDataType == "Global-Country")
                countryReader = DatabaseReader.Builder(byteStream)
                    .withCache(CHMCache())
                    .build()
            else
                provinceReader = DatabaseReader.Builder(byteStream)
                    .withCache(CHMCache())
                    .build()
        } catch (exception: Exception) {
            // A build failure is printed and leaves the previous reader in place.
            exception.printStackTrace()
        }
    }

    fun lookupRegion(ip: String): String? {
        // Example: a country lookup of "US" returns "US"; "CN" with a province "Guangdong" returns
        // "Guangdong"; "CN" with no province stays "CN"; no country and no province gives null.
        if ((countryReader == null) && (provinceReader == null)) return null

        var region = lookupCountry(ip)
        if (region == null || region == "CN") {
            val province = lookupProvince(ip)
            if (province != null)
                region = province
        }
        return region
    }

    fun isDatabaseLoaded(ipDataType: String): Boolean {
        return (ipDataType == "Global-Country" && countryReader != null) ||
            (ipDataType == "CN-Province" && provinceReader != null)
    }

    @Keep
    fun getTProxyInfo(protocol: Int, destIp: String, destPort: Int): Pair<Boolean, TProxyEntry?>? {
        if (ProxySelection.getCurrentSProxy() == null || ProxySelection.getCurrentGroup() == null)
            return null

        if (ProxySelection.getCurrentGroup()?.isTProxyEnabled() != true)
            return null

        // only ports inside the group's ranges are routed
        if (protocol == OsConstants.IPPROTO_UDP) {
            if (!isUdpPortAllowed(ProxySelection.getCurrentGroup()!!, destPort))
                return null
        } else if (protocol == OsConstants.IPPROTO_TCP) {
            if (!isTcpPortAllowed(ProxySelection.getCurrentGroup()!!, destPort))
                return null
        } else
            return null

        val protoStr = if (protocol == OsConstants.IPPROTO_UDP) "UDP " else "TCP "
        val country = lookupCountry(destIp)
        var region: String? = null
        var iso = country
        // When the country is unknown or "CN", a found province forces iso to "CN" and keeps the
        // province in region, so later RTT lookups use both.
        if (iso == null || iso == "CN") {
            region = lookupProvince(destIp)
            if (region != null)
                iso = "CN"
        }
        if (iso == null) {
            AppLogger.debug("unable get iso_code of $protoStr $destIp")
            return null
        }

        var bestRtt = Int.MAX_VALUE
        var bestTProxy: TProxyEntry? = null

        // Only tproxies in mode 1 count, and TCP also needs iptcp support; strict less-than keeps
        // the first tproxy on ties, and one whose RTT is Int.MAX_VALUE can never be chosen.
        for (tproxy in ProxySelection.getCurrentGroup()!!.getTProxies()) {
            if (tproxy.getMode() != 1) {
                AppLogger.debug("[tproxy(${tproxy.getIp()}:${tproxy.getPort()})] not forward")
                continue
            } else if (protocol == OsConstants.IPPROTO_TCP && !tproxy.supportsIpTcp()) {
                AppLogger.debug("[tproxy(${tproxy.getIp()}:${tproxy.getPort()})] not support iptcp")
                continue
            }
            val rtt = if (region != null) tproxy.getRttForRegion(iso, region) else tproxy.getRttForIso(iso)
            var log = "[tproxy(${tproxy.getIp()}:${tproxy.getPort()})] has rtt $rtt for $protoStr $destIp $iso"
            if (region != null)
                log += " " + region
            AppLogger.debug(log)

            if (rtt < bestRtt) {
                bestRtt = rtt
                bestTProxy = tproxy
            }
        }

        if (bestTProxy == null) {
            var str = "can not find a tproxy for $protoStr$destIp $iso"
            if (region != null) str += " $region"
            AppLogger.debug(str)
            return null
        }

        var str = "[tproxy(${bestTProxy.getIp()}:${bestTProxy.getPort()})] has best rtt $bestRtt for $protoStr $destIp $iso"
        if (region != null) str += " $region"
        AppLogger.debug(str)

        var useTProxy = true
        val sproxy = ProxySelection.getCurrentSProxy()!!
        val sproxyRtt = if (region != null)
            sproxy.getProxyEntry().getRttForRegion(iso, region)
        else
            sproxy.getProxyEntry().getRttForIso(iso)
        str = "[sproxy(${sproxy.getServer().getHost()}:${sproxy.getServer().getServicePort()})] has rtt $sproxyRtt for $protoStr $destIp $iso"
        if (region != null) str += " $region"
        val groupName = ProxySelection.getCurrentGroup()!!.getName()

        // On a tie the sproxy wins, but only if the group allows the sproxy; otherwise the tproxy
        // is still used even though it is not faster.
        if (sproxyRtt <= bestRtt) {
            AppLogger.debug(str + ", is better than or equal to best tproxy(${bestTProxy.getIp()}:${bestTProxy.getPort()}) $bestRtt")
            if (ProxySelection.getCurrentGroup()!!.isSProxyAllowed()) {
                // sproxy is better
                bestRtt = sproxyRtt
                useTProxy = false
            }
        } else
            AppLogger.debug(str + ", is worse than best tproxy(${bestTProxy.getIp()}:${bestTProxy.getPort()}) $bestRtt")

        // try get direct rtt
        var directRtt = -1
        var directFrom = ""
        var directIso = iso
        // Direct RTT samples for Chinese destinations are keyed by province name rather than by
        // "CN".
        if (iso == "CN" && region != null)
            directIso = region

        // The loop variable shadows the outer region; only the entry whose key equals the current
        // group's name is searched, and ICMP samples take precedence over the group's UDP samples.
        for ((region, rtts) in regionRtts) {
            if (region != ProxySelection.getCurrentGroup()!!.getName())
                continue
            val rttSample = rtts[directIso]
            if (rttSample != null) {
                directRtt = rttSample.getRtt()
                directFrom = "icmp:" + rttSample.getSource()
                break
            }
        }

        if (TextUtils.isEmpty(directFrom)) {
            ProxySelection.getCurrentGroup()!!.getUdpRtts()?.let { udpMap ->
                val rttSample = udpMap[directIso]
                if (rttSample != null) {
                    directRtt = rttSample.getRtt()
                    directFrom = "udp:" + rttSample.getSource()
                }
            }
        }

        if (!TextUtils.isEmpty(directFrom))
            str = "direct rtt of $directIso($directFrom) = $directRtt"
        else
            str = "can not get direct rtt of $directIso"
        AppLogger.debug(str)

        val directAllowed = (ProxySelection.getCurrentGroup()!!.isDirectEnabled() && (ProxySelection.getCurrentGroup()!!.getDirectThreshold() != Int.MAX_VALUE) && (protocol == OsConstants.IPPROTO_UDP))
        // Example: bestRtt 120, directRtt 40, threshold 50 gives 120 - 40 = 80 > 50, so UDP goes
        // direct; a directRtt of -1 (no sample) or 0 never does.
        val direct = (directAllowed && directRtt > 0 && (bestRtt - directRtt > ProxySelection.getCurrentGroup()!!.getDirectThreshold()))

        // record each distinct route once
        if (sproxyRtt != Int.MAX_VALUE) {
            val protoName = if (protocol == OsConstants.IPPROTO_UDP) "UDP" else "TCP"
            // The key joins protocol, sproxy, tproxy and destination address and port, so the same
            // flow is logged once however often it is resolved.
            val routeKey = "$protoName${sproxy.getServer().getHost()}:${sproxy.getServer().getServicePort()}" +
                "${bestTProxy.getIp()}:${bestTProxy.getPort()}$destIp:$destPort"
            if (loggedRoutes.add(routeKey)) {
                val routeType = if (direct) "direct"
                    else if (useTProxy) "tproxy" else "sproxy"
                routeRecords.add(
                    RouteRecord(
                        "${sproxy.getServer().getHost()}:${sproxy.getServer().getServicePort()}",
                        "${bestTProxy.getIp()}:${bestTProxy.getPort()}",
                        "$destIp:$destPort",
                        protoName,
                        routeType,
                        sproxy.getProxyEntry().getBaseRtt(),
                        sproxyRtt - sproxy.getProxyEntry().getBaseRtt(),
                        bestTProxy.getBaseRtt(),
                        bestRtt - bestTProxy.getBaseRtt(),
                        groupName,
                        directRtt,
                        directFrom
                    )
                )
            }
        }

        // direct takes precedence over useTProxy, so bestTProxy is dropped when the direct path
        // wins.
        if (direct)
            return Pair(true, null)
        else if (useTProxy)
            return Pair(false, bestTProxy)
        else
            return null
    }

    /**
     * Ranges are inclusive pairs of start and end: with a range of 1000 to 2000, port 2000 is
     * allowed; an empty range list allows no port.
     */
    private fun isUdpPortAllowed(group: TProxyGroup, port: Int): Boolean {
        // 检查端口是否在白名单范围内
        for (range in group.getUdpPortRanges()) {
            val start = range[0]
            val end = range[1]
            if (port in start..end) {
                return true
            }
        }
        return false
    }

    /**
     * Same inclusive check as the UDP variant, but against the group's TCP ranges.
     */
    private fun isTcpPortAllowed(group: TProxyGroup, port: Int): Boolean {
        // 检查端口是否在白名单范围内
        for (range in group.getTcpPortRanges()) {
            val start = range[0]
            val end = range[1]
            if (port in start..end) {
                return true
            }
        }
        return false
    }
}
