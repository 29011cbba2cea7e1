/*
 * Passes the application to BuglyHelper.initBugly once, when the process starts and before any
 * activity is created.
 */
package com.android.gaomichuxindblist

import android.app.Application
import com.android.gaomichuxindblist.utils.BuglyHelper

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        initBugly()
    }

    private fun initBugly() {
        BuglyHelper.initBugly(this)
    }
}
