/*
 * Defines dialog type and notify-type constants plus a private log tag.
 */
@file:JvmName("ConfirmNewDialogKt")

package com.obbedex.acc.ui

private const val TAG = "ConfirmNewDialog"
const val TYPE_WARM = 2

const val TYPE_NOTIFY = 1

const val NOTIFY_TYPE_LOGIN = 1

const val NOTIFY_TYPE_STOP_ACC = 2
