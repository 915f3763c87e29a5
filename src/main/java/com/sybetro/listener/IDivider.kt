/*
 * Declares the callbacks that a VPN and proxy engine calls on worker threads. They cover DNS query
 * and response checks, route collection, socket protection, proxy lookups, lifecycle notices and
 * the byte exchanges for tproxy keep-alive, auth and ISO2RTT. Many members have default bodies
 * that return fixed values, so an implementer must supply only the abstract ones. @Keep stops code
 * shrinking from removing or renaming each member.
 */
package com.sybetro.listener

import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.sybetro.utils.Aes128GcmCipher
import com.sybetro.vpn.DSL.DnsQueryParam
import com.sybetro.vpn.DSL.DnsQueryResult
import com.sybetro.vpn.DSL.DnsResponseParam
import com.sybetro.vpn.DSL.ProxyParam
import com.sybetro.vpn.DSL.ProxyResult
import com.sybetro.vpn.DSL.RouteCollectParam
import com.sybetro.vpn.DSL.TproxyInfoList
import java.lang.reflect.InvocationTargetException
import java.net.DatagramSocket
import java.net.Socket
import java.net.UnknownHostException

interface IDivider {
    @Keep
    fun handleBoostLog(logText: String)

    @Keep
    @WorkerThread
    fun notifyInstantDrop()

    @Keep
    @WorkerThread
    fun resetInstantDrop()

    @Keep
    @WorkerThread
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * The reflection exceptions listed here let implementations reach their result through
     * reflective calls, so Java callers must catch all four.
     */
    fun checkDnsQuery(param: DnsQueryParam): DnsQueryResult

    @Keep
    @WorkerThread
    @Throws(UnknownHostException::class)
    fun checkDnsResponse(param: DnsResponseParam) {

    }

    @Keep
    @WorkerThread
    fun routeCollect(param: RouteCollectParam)

    /**
     * The three overloads accept a raw descriptor or either java.net socket type, and each reports
     * its outcome as a Boolean.
     */
    @Keep
    @WorkerThread
    fun protect(clientSocketFd: Int): Boolean

    @Keep
    @WorkerThread
    fun protect(datagramSocket: DatagramSocket): Boolean

    @Keep
    @WorkerThread
    fun protect(clientSocket: Socket): Boolean

    @Keep
    @WorkerThread
    fun getProxyInfo(param: ProxyParam): ProxyResult

    @Keep
    @WorkerThread
    fun onSessionRemoved()

    @Keep
    @WorkerThread
    fun onStartVpnFinished()

    @Keep
    @WorkerThread
    fun onStopVpnFinished()

    /**
     * The default does nothing. Six Int flags are passed by position, so callers must keep this
     * parameter order.
     */
    @Keep
    @WorkerThread
    fun doubleAssuranceSwitch(
        tproxyNewDomain: Int,
        tproxyISO2RTT: Int,
        doubleVnet: Int,
        kcp: Int,
        tproxy: Int,
        iptcp: Int
    ) {
    }

    /**
     * p2p加速
     */
    @Keep
    @WorkerThread
    @Throws(UnknownHostException::class)
    fun addP2PRoute(rulesId: String, oldIP: String, ip: String) {
    }

    @Keep
    @WorkerThread
    fun isSproxyAddress(host: String, port: Int): Boolean

    @Keep
    @WorkerThread
    fun getNetaskInfo(): TproxyInfoList {
        // The default returns the type's shared default instance instead of null, so callers need
        // no null check.
        return TproxyInfoList.getDefaultInstance()
    }

    @Keep
    @WorkerThread
    fun getTproxyInfo(): TproxyInfoList {
        return TproxyInfoList.getDefaultInstance()
    }

    @Keep
    @WorkerThread
    fun getTproxyKeepAliveBytes(): ByteArray {
        // "{}" encodes to two UTF-8 bytes, which serve as the default keep-alive payload.
        return "{}".toByteArray()
    }

    @Keep
    @WorkerThread
    fun getTproxyAuthBytes(ip: String, port: Int): ByteArray {
        // The default payload is a single zero byte.
        return ByteArray(1)
    }

    @Keep
    @WorkerThread
    fun parseTproxyAuthResponseBytes(
        ip: String,
        serverPort: Int,
        auth_bytes: ByteArray
    ): IntArray {
        // The default result is three zeros.
        return IntArray(3)
    }

    @Keep
    @WorkerThread
    fun getTproxyISO2RTTBytes(): ByteArray {
        return "{}".toByteArray()
    }

    @Keep
    @WorkerThread
    fun onTproxyISO2RTTBytesRecv(ip: String, serverPort: Int, iso2rtt: ByteArray): Int {
        // The default returns -1.
        return -1
    }

    @Keep
    @WorkerThread
    fun onTproxyStatusChange(ip: String, serverPort: Int, nodeStatus: Int) {
    }

    @Keep
    @WorkerThread
    fun onSProxyTrafficInfo(
        isUdp: Boolean,
        sProxyIP: String,
        sproxyPort: Int,
        from: String,
        appPort: Int,
        to: String,
        sendBytes: Int,
        recvBytes: Int
    ) {
    }

    @Keep
    @WorkerThread
    fun isTproxyUseUDP(): Boolean = true

    @Keep
    @WorkerThread
    fun isNetworkAvailable(networkType: Int): Boolean {
        return false
    }

    @Keep
    @WorkerThread
    fun checkSensitive(): Boolean {
        return false
    }

    @Keep
    @WorkerThread
    fun getBoostingUids(): IntArray

    @Keep
    @WorkerThread
    fun bindNetwork(sockfd: Int, networkType: Int): Boolean {
        return false
    }

    @Keep
    @WorkerThread
    fun shouldTproxyRequestIptcpSupport(): Boolean {
        return false
    }

    @Keep
    @WorkerThread
    fun isSniIP(ip: String): Boolean {
        return false
    }

    /**
     * AES-128-GCM encrypt
     */
    @Keep
    @WorkerThread
    fun aes128gcmEncrypt(raw: ByteArray, pwd: String): ByteArray? {
        // Implementations that don't override this delegate to the shared cipher helper, passing
        // 16 as its second argument. A null result is passed back unchanged.
        return Aes128GcmCipher.encrypt(raw, 16, pwd)
    }

    /**
     * AES-128-GCM decrypt
     * @param encrypted: encrypted data
     */
    @Keep
    @WorkerThread
    fun aes128gcmDecrypt(encrypted: ByteArray, pwd: String): ByteArray? {
        // Unlike encrypt, decrypt takes no length argument. The helper's nullable result is
        // returned as is.
        return Aes128GcmCipher.decrypt(encrypted, pwd)
    }
}
