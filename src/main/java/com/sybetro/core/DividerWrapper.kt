/*
 * Bridges a native VPN library and two Kotlin delegates. The external functions start, stop and
 * query the native side, and every interface method forwards its call unchanged to either the
 * IDivider or the VpnListener stored by init. The private @Keep methods take serialized protobuf
 * bytes, parse them into the DSL message types, call the matching typed method and serialize any
 * result back to bytes. init must run first: both delegates are lateinit, so any forwarded call
 * before it throws UninitializedPropertyAccessException.
 */
package com.sybetro.core

import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.sybetro.listener.IDivider
import com.sybetro.utils.NativeUtils
import com.sybetro.vpn.DSL.DnsQueryParam
import com.sybetro.vpn.DSL.DnsQueryResult
import com.sybetro.vpn.DSL.DnsResponseParam
import com.sybetro.vpn.DSL.ProxyParam
import com.sybetro.vpn.DSL.ProxyResult
import com.sybetro.vpn.DSL.RouteCollectParam
import com.sybetro.vpn.DSL.TproxyInfoList
import com.sybetro.model.AccNode
import vpn.VpnListener
import vpn.VpnServiceListener
import java.net.DatagramSocket
import java.net.Socket

/**
 * A singleton, so the two delegates are shared by every caller, and a second init call replaces
 * both for all of them.
 */
object DividerWrapper : IDivider, VpnListener {

    /**
     * Receives the boost-rules, account, VPN-state, socket-protect, listener-class and state-reset
     * calls.
     */
    private lateinit var sListener: VpnListener

    /**
     * Receives the DNS, proxy, tproxy, traffic, route, P2P, switch and AES-GCM calls.
     */
    private lateinit var sRealDivider: IDivider

    @WorkerThread
    external fun startVPN(
        tunFd: Int,
        vpnMode: Int,
        vnetChoice: Int,
        enableP2P: Boolean,
        externalCall: Boolean
    )

    @JvmStatic
    external fun stopVPN()

    @JvmStatic
    external fun onDualChannelStateChanged(dualChannelState: Boolean)

    @JvmStatic
    external fun printTCPConnectionsInfo()

    /**
     * Loads the native library before storing the delegates, so the external functions are bound
     * before VPN start; calling an external function before this load fails with an
     * UnsatisfiedLinkError.
     */
    @JvmStatic
    fun init(divider: IDivider, listener: VpnListener) {
        NativeUtils.loadInnerSo()
        sRealDivider = divider
        sListener = listener
    }

    override fun getBoostRulesPath(boostRulesId: String): String {
        return sListener.getBoostRulesPath(boostRulesId)
    }

    override fun onBoostStart() {
        sListener.onBoostStart()
    }

    override fun onAccountChanged(acc: AccNode, onceUpdateDrules: Boolean) {
        sListener.onAccountChanged(acc, onceUpdateDrules)
    }

    override fun onVpnStateChanged(dualMode: Boolean, isBackLAN: Boolean) {
        sListener.onVpnStateChanged(dualMode, isBackLAN)
    }

    override fun handleBoostLog(logText: String) {
        sRealDivider.handleBoostLog(logText)
    }

    override fun bindNetwork(sockfd: Int, networkType: Int): Boolean {
        return sRealDivider.bindNetwork(sockfd, networkType)
    }

    /**
     * All three protect overloads go to sListener rather than sRealDivider, and each returns its
     * Boolean unchanged.
     */
    override fun protect(clientSocketFd: Int): Boolean {
        return sListener.protect(clientSocketFd)
    }

    override fun protect(clientSocket: Socket): Boolean {
        return sListener.protect(clientSocket)
    }

    override fun protect(datagramSocket: DatagramSocket): Boolean {
        return sListener.protect(datagramSocket)
    }

    /**
     * Byte-array form of checkDnsQuery; parseFrom throws InvalidProtocolBufferException on
     * malformed bytes, and that exception propagates to the caller.
     */
    @Keep
    private fun checkDnsQueryInternal(byteArray: ByteArray): ByteArray {
        val param = DnsQueryParam.parseFrom(byteArray)
        return checkDnsQuery(param).toByteArray()
    }

    override fun checkDnsQuery(param: DnsQueryParam): DnsQueryResult {
        return sRealDivider.checkDnsQuery(param)
    }

    /**
     * Byte-array form of checkDnsResponse; nothing is returned, so the caller gets no result
     * bytes.
     */
    @Keep
    private fun checkDnsResponseInternal(byteArray: ByteArray) {
        val param = DnsResponseParam.parseFrom(byteArray)
        checkDnsResponse(param)
    }

    override fun checkDnsResponse(param: DnsResponseParam) {
        sRealDivider.checkDnsResponse(param)
    }

    override fun checkSensitive(): Boolean {
        return sRealDivider.checkSensitive()
    }

    /**
     * Serializes a TproxyInfoList, the same message type that getTproxyInfoInternal returns,
     * though it comes from a different delegate method.
     */
    @Keep
    private fun getNetaskInfoInternal(): ByteArray {
        return getNetaskInfo().toByteArray()
    }

    override fun getNetaskInfo(): TproxyInfoList {
        return sRealDivider.getNetaskInfo()
    }

    override fun isNetworkAvailable(networkType: Int): Boolean {
        return sRealDivider.isNetworkAvailable(networkType)
    }

    /**
     * Same parse, delegate, serialize path as checkDnsQueryInternal, with ProxyParam in and
     * ProxyResult out.
     */
    @Keep
    private fun getProxyInfoInternal(byteArray: ByteArray): ByteArray {
        val param = ProxyParam.parseFrom(byteArray)
        return this.getProxyInfo(param).toByteArray()
    }

    override fun getProxyInfo(param: ProxyParam): ProxyResult {
        return sRealDivider.getProxyInfo(param)
    }

    override fun getBoostingUids(): IntArray {
        return sRealDivider.getBoostingUids()
    }

    override fun isTproxyUseUDP(): Boolean {
        return sRealDivider.isTproxyUseUDP()
    }

    override fun shouldTproxyRequestIptcpSupport(): Boolean {
        return sRealDivider.shouldTproxyRequestIptcpSupport()
    }

    /**
     * Takes no input; it only serializes the delegate's current TproxyInfoList.
     */
    @Keep
    private fun getTproxyInfoInternal(): ByteArray {
        return getTproxyInfo().toByteArray()
    }

    override fun getTproxyInfo(): TproxyInfoList {
        return sRealDivider.getTproxyInfo()
    }

    override fun isSproxyAddress(host: String, port: Int): Boolean {
        return sRealDivider.isSproxyAddress(host, port)
    }

    override fun getTproxyKeepAliveBytes(): ByteArray {
        return sRealDivider.getTproxyKeepAliveBytes()
    }

    override fun getTproxyAuthBytes(ip: String, port: Int): ByteArray {
        return sRealDivider.getTproxyAuthBytes(ip, port)
    }

    /**
     * The auth_bytes argument is passed through as is; any parsing of it and the meaning of the
     * returned IntArray belong to sRealDivider.
     */
    override fun parseTproxyAuthResponseBytes(
        ip: String,
        serverPort: Int,
        auth_bytes: ByteArray
    ): IntArray {
        return sRealDivider.parseTproxyAuthResponseBytes(ip, serverPort, auth_bytes)
    }

    override fun onTproxyStatusChange(ip: String, serverPort: Int, nodeStatus: Int) {
        sRealDivider.onTproxyStatusChange(ip, serverPort, nodeStatus)
    }

    override fun isSniIP(ip: String): Boolean {
        return sRealDivider.isSniIP(ip)
    }

    override fun onSProxyTrafficInfo(
        isUdp: Boolean,
        sProxyIP: String,
        sproxyPort: Int,
        from: String,
        appPort: Int,
        to: String,
        sendBytes: Int,
        recvBytes: Int
    ) {
        sRealDivider.onSProxyTrafficInfo(
            isUdp,
            sProxyIP,
            sproxyPort,
            from,
            appPort,
            to,
            sendBytes,
            recvBytes
        )
    }

    override fun getTproxyISO2RTTBytes(): ByteArray {
        return sRealDivider.getTproxyISO2RTTBytes()
    }

    /**
     * Returns whatever Int the delegate produces for the received bytes, with no checking here.
     */
    override fun onTproxyISO2RTTBytesRecv(
        ip: String,
        serverPort: Int,
        iso2rtt: ByteArray
    ): Int {
        return sRealDivider.onTproxyISO2RTTBytesRecv(ip, serverPort, iso2rtt)
    }

    override fun notifyInstantDrop() {
        sRealDivider.notifyInstantDrop()
    }

    override fun resetInstantDrop() {
        sRealDivider.resetInstantDrop()
    }

    /**
     * Parses RouteCollectParam and forwards it; like checkDnsResponseInternal it returns nothing.
     */
    @Keep
    private fun routeCollectInternal(byteArray: ByteArray) {
        val param = RouteCollectParam.parseFrom(byteArray)
        routeCollect(param)
    }

    override fun routeCollect(param: RouteCollectParam) {
        sRealDivider.routeCollect(param)
    }

    override fun onStartVpnFinished() {
        sRealDivider.onStartVpnFinished()
    }

    override fun onStopVpnFinished() {
        sRealDivider.onStopVpnFinished()
    }

    override fun onSessionRemoved() {
        sRealDivider.onSessionRemoved()
    }

    override fun addP2PRoute(rulesId: String, oldIP: String, ip: String) {
        sRealDivider.addP2PRoute(rulesId, oldIP, ip)
    }

    /**
     * The six Int switches are passed in the same order they arrive, so reordering these
     * parameters would mismatch the delegate's.
     */
    override fun doubleAssuranceSwitch(
        tproxyNewDomain: Int,
        tproxyISO2RTT: Int,
        doubleVnet: Int,
        kcp: Int,
        tproxy: Int,
        iptcp: Int
    ) {
        sRealDivider.doubleAssuranceSwitch(
            tproxyNewDomain,
            tproxyISO2RTT,
            doubleVnet,
            kcp,
            tproxy,
            iptcp
        )
    }

    /**
     * The nullable result is passed through, so a null from the delegate reaches the caller
     * unchanged; the same holds for aes128gcmDecrypt.
     */
    override fun aes128gcmEncrypt(raw: ByteArray, pwd: String): ByteArray? {
        return sRealDivider.aes128gcmEncrypt(raw, pwd)
    }

    override fun aes128gcmDecrypt(encrypted: ByteArray, pwd: String): ByteArray? {
        return sRealDivider.aes128gcmDecrypt(encrypted, pwd)
    }

    /**
     * T is chosen by the caller, and the Class is returned from sListener without any check here.
     */
    override fun <T : VpnServiceListener> getListenerClass(): Class<T> {
        return sListener.getListenerClass()
    }

    override fun onStateReset() {
        sListener.onStateReset()
    }
}
