/*
 * Integer codes for the progress of list loading, plus the abstract state whose enter,
 * handleMessage and exit AccMachine calls.
 */
package com.obbedex.acc

// load states of the accelerator list
const val STATE_IDLE = 0
const val STATE_LOAD_ING = 1
const val STATE_LOAD_FINISH_WITHOUT_LOGIN = 2
const val STATE_LOAD_FINISH_WITH_LOGIN = 3
const val STATE_LOAD_FINISH_WITH_EMPTY = 4

abstract class AccState{
    abstract fun enter()
    abstract fun handleMessage(accProfile: AccProfile)
    abstract fun exit()
}
