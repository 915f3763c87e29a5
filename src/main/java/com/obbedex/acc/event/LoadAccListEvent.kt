package com.obbedex.acc.event

//发送应用列表刷新状态
data class LoadAccListEvent(val isLoadSuccess: Boolean)
