/*
 * Holds the measured timings, loss rate and proxy details for one EchoDest.
 */
package com.quameza.romsdk.internal.model

data class EchoResult(
        val completeTime: Long,
        val networkType: String,
        val dest: EchoDest,
        val min: Int,
        val max: Int,
        val avg: Int,
        val lossRate: Float,
        val deviation: Int,
        val proxyType: String,
        val proxyAddr: String?,
        val proxyPort: Int,
        val tracerouteResult: String?
)
