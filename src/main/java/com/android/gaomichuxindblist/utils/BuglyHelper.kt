/*
 * Configures Bugly's upgrade feature and triggers upgrade checks. initBugly sets the Beta upgrade
 * options before calling Bugly.init, and the two check methods delegate to Beta.checkUpgrade.
 */
package com.android.gaomichuxindblist.utils

import com.android.gaomichuxindblist.LauncherActivity
import android.content.Context
import com.android.gaomichuxindblist.MainActivity
import com.android.gaomichuxindblist.R
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta

object BuglyHelper {

    fun initBugly(context: Context) {
        // Only these two activities are listed as places where the upgrade dialog may appear.
        Beta.canShowUpgradeActs.add(MainActivity::class.java)
        Beta.canShowUpgradeActs.add(LauncherActivity::class.java)
        Beta.upgradeDialogLayoutId = R.layout.auto_update_dialog

        Bugly.init(context.applicationContext, "YOUR_BUGLY_APP_ID", false)
    }

    /** 检测升级 **/
    fun checkUpdate() {
        Beta.checkUpgrade()
    }

    fun checkUpdateSilence() {
        // Passes explicit false flags, unlike the no-argument call above.
        Beta.checkUpgrade(false, false)
    }
}
