package com.obbedex.acc.event

import androidx.collection.ArrayMap

//发送加速的状态
data class AccItemStatusEvent(val mAccFailedPkgs: ArrayMap<String, Int>?)
