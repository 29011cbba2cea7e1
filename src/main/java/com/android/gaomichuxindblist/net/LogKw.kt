/*
 * Sends error messages to Android's log under one fixed tag.
 */
package com.android.gaomichuxindblist.net

import android.util.Log

object LogKw {
    private const val TAG = "LogKw"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
