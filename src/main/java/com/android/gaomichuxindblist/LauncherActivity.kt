/*
 * Shows a splash screen while it prefetches the DBItem list, then opens MainActivity after a fixed
 * delay with whatever list has arrived by then. The fetch and the delay run independently. If the
 * response lands within 1400 ms, list is filled and sent as the "data" extra. Otherwise list is
 * still null, and MainActivity loads the data itself. onDestroy cancels both the pending launch
 * and the request.
 */
package com.android.gaomichuxindblist

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.android.gaomichuxindblist.api.ApiService
import com.android.gaomichuxindblist.net.RetrofitFactory
import com.android.gaomichuxindblist.utils.BuglyHelper
import com.android.gaomichuxindblist.vo.DBItem
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class LauncherActivity : AppCompatActivity() {
  private var subscribe: Disposable? = null
  private var list: ArrayList<DBItem>? = null
  private val handler = Handler()
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    QMUIStatusBarHelper.translucent(this)
    setContentView(R.layout.launcher_activity)
    findViewById<LinearLayout>(R.id.rootCon).setBackgroundResource(R.drawable.splash)
    //延迟启动
    handler.postDelayed(
        {
          // list is read when the delayed task runs, not when it is posted, so a response that
          // arrived before 1400 ms is included.
          startActivity(Intent(this@LauncherActivity, MainActivity::class.java).putParcelableArrayListExtra("data", list))
          finish()
        }, 1400)
    loadData()
  }

  private fun loadData() {
    // The error callback is empty, so a failed fetch just leaves list null and the main screen
    // fetches again.
    subscribe = RetrofitFactory.providerRetrofit()
        .create(ApiService::class.java)
        .dbList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
                     // 缓存数据，供主界面使用
                     list = it.data as ArrayList<DBItem>?
                   }, {})
  }

  override fun onResume() {
    super.onResume()
    BuglyHelper.checkUpdateSilence()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Leaving the splash before the delay ends must not open the main list.
    handler.removeCallbacksAndMessages(null)
    // Disposing stops a late response from writing list after the activity is gone.
    if (subscribe != null && !subscribe!!.isDisposed) {
      subscribe!!.dispose()
    }
  }
}
