/*
 * Holds only a private log tag constant for the login package.
 */
@file:JvmName("AccLoginManagerKt")

package com.obbedex.acc.login

private const val TAG = "AccLoginManager"
