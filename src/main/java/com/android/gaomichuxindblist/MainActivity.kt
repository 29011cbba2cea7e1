/*
 * Shows the DBItem list in a RecyclerView that does not scroll vertically, and reloads it on a
 * swipe or when no data was handed over. dbItemList is the one list shared with Adapter. onCreate
 * fills it from the "data" extra, and loadData clears and refills it in place, then calls
 * notifyDataSetChanged. Each row shows a title and a Glide image and cycles through four
 * backgrounds. Tapping a row opens its url in WebPageActivity. The empty view covers the screen
 * while loading and is hidden on both success and failure.
 */
package com.android.gaomichuxindblist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.gaomichuxindblist.api.ApiService
import com.android.gaomichuxindblist.net.RetrofitFactory
import com.android.gaomichuxindblist.utils.BuglyHelper
import com.android.gaomichuxindblist.vo.DBItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class MainActivity : AppCompatActivity() {

  /**
   * data is the same List object the activity mutates, so changes appear only after the owner
   * calls notifyDataSetChanged.
   */
  class Adapter(val context: Context, val data: List<DBItem>) : RecyclerView.Adapter<VH>() {
    private val layoutInflater = LayoutInflater.from(context)
    override fun getItemCount(): Int {
      return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
      return VH(layoutInflater.inflate(R.layout.main_item, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
      holder.textView.text = data[position].title
      // The transparent placeholder and error colours keep the image slot blank while loading and
      // after a failed load.
      Glide.with(context)
          .load(data[position].img)
          .apply(
              RequestOptions().placeholder(R.color.qmui_config_color_transparent)
                  .error(R.color.qmui_config_color_transparent))
          .into(holder.imageView)
      // Backgrounds repeat every four rows: for example, position 5 gives 5 % 4 = 1, which selects
      // item_bg_2, the same as position 1.
      when (position % 4) {
        0 -> {
          holder.itemView.setBackgroundResource(R.drawable.item_bg_1)
        }
        1 -> {
          holder.itemView.setBackgroundResource(R.drawable.item_bg_2)
        }
        2 -> {
          holder.itemView.setBackgroundResource(R.drawable.item_bg_3)
        }
        3 -> {
          holder.itemView.setBackgroundResource(R.drawable.item_bg_4)
        }
      }
      // The listener is set again on every bind, so after a data change and rebind it uses the
      // item now at that position.
      holder.itemView.setOnClickListener {
        WebPageActivity.start(context, data[position].title, data[position].url)
      }
    }
  }

  class VH(view: View) : RecyclerView.ViewHolder(view) {
    var textView: TextView = itemView.findViewById(R.id.textView)
    var imageView: ImageView = itemView.findViewById(R.id.imageView)
  }

  /**
   * This is assigned in onCreate before loadData can run, so the success callback can always use
   * it.
   */
  private lateinit var adapter: Adapter
  private var dbItemList: ArrayList<DBItem> = ArrayList()
  private var subscribe: Disposable? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    QMUIStatusBarHelper.translucent(this)
    setContentView(R.layout.activity_main)
    // Copies a list prefetched by the splash screen. A missing extra leaves dbItemList empty,
    // which triggers loadData below.
    intent.getParcelableArrayListExtra<DBItem>("data")?.let { dbItemList.addAll(it) }
    findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        .setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                                 android.R.color.holo_blue_light)
    findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
      loadData()
    }
    // canScrollVertically returns false, so the RecyclerView itself never scrolls vertically.
    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = object : LinearLayoutManager(this) {
      override fun canScrollVertically(): Boolean {
        return false
      }
    }
    adapter = Adapter(this, dbItemList)
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    setBgParams()
    if (dbItemList.isEmpty()) {
      loadData()
    }
  }

  /**
   * The minimum height is the screen height plus the status bar height, for example 1920 + 72 =
   * 1992 px, so the background covers at least that area.
   */
  private fun setBgParams() {
    findViewById<LinearLayout>(R.id.bgContainer).minimumHeight =
      QMUIDisplayHelper.getScreenHeight(this) + QMUIDisplayHelper.getStatusBarHeight(this)
  }

  private fun loadData() {
    // The true argument puts the empty view into its loading state until a callback hides it.
    findViewById<QMUIEmptyView>(R.id.emptyView).show(true)
    // A new fetch replaces one still running, so only the latest can reach the screen.
    subscribe?.dispose()
    subscribe = RetrofitFactory.providerRetrofit()
        .create(ApiService::class.java)
        .dbList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
                     // 刷新主界面数据
                     findViewById<QMUIEmptyView>(R.id.emptyView).hide()
                     findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                     // The list is cleared and refilled in place because the adapter holds this
                     // same list. A null data field produces an empty list.
                     dbItemList.clear()
                     dbItemList.addAll(it.data ?: ArrayList())
                     adapter.notifyDataSetChanged()
                   }, {
                     // On failure the previous items stay on screen, and only the refresh spinner
                     // and the loading view are dismissed.
                     findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                     it.printStackTrace()
                     findViewById<QMUIEmptyView>(R.id.emptyView).hide()

                   })

  }

  override fun onDestroy() {
    super.onDestroy()
    // Disposing here stops a late response from touching the views of a destroyed activity.
    if (subscribe != null && !subscribe!!.isDisposed) {
      subscribe!!.dispose()
    }
  }

  override fun onResume() {
    super.onResume()
    BuglyHelper.checkUpdateSilence()
  }
}
