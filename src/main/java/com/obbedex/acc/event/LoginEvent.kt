package com.obbedex.acc.event

//发送当前登录状态
data class LoginEvent(val isLogined: Boolean)
