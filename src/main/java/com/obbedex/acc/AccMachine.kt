/*
 * Holds one current AccState and forwards each profile to it; transitionTo exits the old state,
 * swaps it, then enters the new one.
 */
package com.obbedex.acc

class AccMachine {
    /**当前需要执行的状态*/
    var currentState: AccState? = null

    /**执行状态中的操作*/
    fun handleCurrentState(accProfile: AccProfile) {
        currentState?.handleMessage(accProfile)
    }

    /**
     * 转换状态
     * @param fromState 之前的状态
     * @param dstState 要转换的状态
     * */
    fun transitionTo(fromState: AccState?, dstState: AccState) {
        fromState?.exit()
        currentState = dstState
        // This cannot throw, since currentState was just set to a non-null dstState.
        currentState!!.enter()
    }

}
