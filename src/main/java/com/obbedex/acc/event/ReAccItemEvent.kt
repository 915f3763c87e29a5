package com.obbedex.acc.event

//发送需要重新加速的应用event
data class ReAccItemEvent(val packageName: String)
