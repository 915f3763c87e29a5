/*
 * Holds a host and port decoded by Gson, plus two mutable fields that are not part of the
 * constructor. Equality compares host, port and tag, but hashCode uses only host and port.
 */
package com.quameza.romsdk.internal.model

import com.sybetro.utils.LogUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ps.framework.network.Validatable

data class EchoDest(
        @Expose
        @SerializedName("host")
        val host: String?, //域名或IP

        @Expose
        @SerializedName("port")
        val port: Int) : Validatable {  // 端口

    var domain2Ip: String? = null //域名解析出的IP
    var tag: Any? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EchoDest
        if (host != other.host) return false
        if (port != other.port) return false
        // tag is part of equality even though it is not a constructor property, while domain2Ip is
        // ignored.
        if (tag != other.tag) return false
        return true
    }

    override fun hashCode(): Int {
        var result = host?.hashCode() ?: 0
        result = 31 * result + port
        return result
    }


    fun isDomainEcho(): Boolean {
        return !LogUtils.domainPattern.matcher(host).find()
    }

    override fun isValid(): Boolean {
        if (host.isNullOrEmpty()) {
            return false
        }
        // Port 0 passes, and only negative ports are rejected.
        return if (port < 0) {
            false
        } else true
    }

    override fun toString(): String {
        return "domain: $host, port: $port"
    }

}
