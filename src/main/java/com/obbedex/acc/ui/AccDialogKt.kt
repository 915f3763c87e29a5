/*
 * Holds only a private log tag constant for the dialog UI.
 */
@file:JvmName("AccDialogKt")

package com.obbedex.acc.ui

private const val TAG = "AccDialog"
