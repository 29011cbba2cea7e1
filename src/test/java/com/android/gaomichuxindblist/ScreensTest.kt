/*
 * Runs the screens under Robolectric against a MockWebServer started for each test. setUp points
 * api.base at that server and swaps the io and main-thread schedulers for trampoline, so any fetch
 * finishes on the test thread before the call that started it returns. tearDown undoes both.
 * Helpers build items, queue JSON envelopes, start MainActivity with handed items and read the
 * laid-out rows. Responses must be queued before the code that fetches runs, because the server
 * answers requests in queue order.
 */
package com.android.gaomichuxindblist

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.gaomichuxindblist.vo.DBItem
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The screens' jobs against a server the test starts; the fetch runs on the test's thread. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server and a request count
     * starting at zero.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty("api.base", server.url("/").toString())
        // Both handlers must be in place before any activity is built; work scheduled on these
        // schedulers then runs at once on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Restores the real schedulers so later test classes are not affected.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        System.clearProperty("api.base")
        server.shutdown()
    }

    /**
     * Every field varies with id, so equality checks tell items apart; item(2), for example, has
     * the title "Item 2" and a page URL ending in 2.html.
     */
    private fun item(id: Int) = DBItem(1596153600 + id, id, "", id, "Item $id", 1, "http://localhost/$id.html")

    /**
     * Gson turns the vararg array into a JSON array inside a code-200 envelope; each call queues
     * exactly one answer for one request.
     */
    private fun answer(vararg items: DBItem) = server.enqueue(MockResponse().setBody(
        """{"code":200,"message":"ok","data":${Gson().toJson(items)}}"""))

    private fun main(vararg handed: DBItem): ActivityController<MainActivity> {
        // With nothing handed, the extra is an empty list rather than absent, and
        // mainListFetchesWhenNoItemsCome expects that to trigger a fetch.
        val intent = Intent().putParcelableArrayListExtra("data", arrayListOf(*handed))
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun MainActivity.rows(): List<View> {
        // Lets pending main-looper work and layout run first; only children that have been laid
        // out are returned, not every adapter item.
        shadowOf(Looper.getMainLooper()).idle()
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.title() = findViewById<TextView>(R.id.textView).text.toString()

    @Test
    fun splashHandsTheFetchedItemsToTheMainList() {
        answer(item(1), item(2))
        val splash = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Nothing starts right away; the next screen waits on the splash's delay.
        assertNull(shadowOf(splash).nextStartedActivity)
        // Advances the main looper's clock 1400 ms, past that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(item(1), item(2)), next.getParcelableArrayListExtra<DBItem>("data"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashHandsNoItemsWhenTheFetchFails() {
        server.enqueue(MockResponse().setResponseCode(500))
        val splash = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        // A failed fetch still opens the next screen, but with no "data" extra, so the value read
        // is null.
        assertNull(shadowOf(splash).nextStartedActivity.getParcelableArrayListExtra<DBItem>("data"))
    }

    @Test
    fun mainListShowsHandedItemsWithoutAFetch() {
        val activity = main(*(1..5).map { item(it) }.toTypedArray()).get()
        val rows = activity.rows()
        assertEquals(listOf("Item 1", "Item 2", "Item 3", "Item 4", "Item 5"), rows.map { it.title() })
        val backgrounds = listOf(R.drawable.item_bg_1, R.drawable.item_bg_2, R.drawable.item_bg_3,
                                 R.drawable.item_bg_4, R.drawable.item_bg_1)
        // Backgrounds cycle through four drawables: row 5 gets item_bg_1 again, like row 1.
        assertEquals(backgrounds, rows.map { shadowOf(it.background).createdFromResId })
        // Handed items mean no request reaches the server.
        assertEquals(0, server.requestCount)
        // The background container's minimum height is the screen height plus the status bar
        // height.
        assertEquals(QMUIDisplayHelper.getScreenHeight(activity) + QMUIDisplayHelper.getStatusBarHeight(activity),
                     activity.findViewById<LinearLayout>(R.id.bgContainer).minimumHeight)
    }

    @Test
    fun mainListFetchesWhenNoItemsCome() {
        answer(item(1), item(2))
        val activity = main().get()
        // The trampoline makes the fetch finish during setup, so the count is already 1 here.
        assertEquals(1, server.requestCount)
        assertEquals(listOf("Item 1", "Item 2"), activity.rows().map { it.title() })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun nullDataLeavesTheListEmpty() {
        // A null data field must give zero rows and no crash.
        server.enqueue(MockResponse().setBody("""{"code":200,"message":"ok","data":null}"""))
        assertEquals(0, main().get().rows().size)
    }

    private fun refresh(activity: MainActivity) {
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private field and the test calls it without performing a gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        // Turns the spinner on first, so the tests can check that the screen turns it off
        // afterward.
        layout.isRefreshing = true
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun pullToRefreshReplacesTheRows() {
        val activity = main(item(1)).get()
        // This is queued after setup, so it answers the refresh and not a start-up fetch, which
        // handed items skip.
        answer(item(2), item(3))
        refresh(activity)
        assertEquals(listOf("Item 2", "Item 3"), activity.rows().map { it.title() })
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing)
    }

    @Test
    fun failedRefreshKeepsTheRowsAndStopsTheSpinner() {
        val activity = main(item(1)).get()
        server.enqueue(MockResponse().setResponseCode(500))
        refresh(activity)
        assertEquals(listOf("Item 1"), activity.rows().map { it.title() })
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing)
        // A failed refresh keeps the old rows, so the empty view stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun tapOnARowOpensItsPage() {
        val activity = main(item(1), item(2)).get()
        // Index 1 is the second row, item(2), so its title and URL are expected in the new screen.
        activity.rows()[1].performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, next.component!!.className)
        val page = Robolectric.buildActivity(WebPageActivity::class.java, next).setup().get()
        assertEquals("Item 2", next.getStringExtra("title"))
        assertEquals(item(2).url, shadowOf(page.findViewById<QMUIWebView>(R.id.webView)).lastLoadedUrl)
    }

    /**
     * Returns the controller rather than the activity, so a test can drive saveInstanceState.
     */
    private fun page(): ActivityController<WebPageActivity> = Robolectric.buildActivity(
        WebPageActivity::class.java, Intent().putExtra("url", "http://localhost/1.html")).setup()

    @Test
    fun webPageShowsProgressHandsOtherSchemesToTheSystemAndSavesItsUrl() {
        val controller = page()
        val activity = controller.get()
        val webView = activity.findViewById<QMUIWebView>(R.id.webView)
        val client = shadowOf(webView).webViewClient
        val progress = activity.findViewById<ProgressBar>(R.id.hProgress)
        client.onPageStarted(webView, "http://localhost/1.html", null)
        // The progress bar shows when loading starts and hides when it finishes.
        assertEquals(View.VISIBLE, progress.visibility)
        client.onPageFinished(webView, "http://localhost/1.html")
        assertEquals(View.GONE, progress.visibility)

        // false leaves http pages to the WebView itself, so no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost/2.html"))
        assertNull(shadowOf(activity).nextStartedActivity)
        // Other schemes are claimed (true) and handed to the system as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:db@localhost"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        shadowOf(webView).downloadListener.onDownloadStart("http://localhost/a.zip", "", "", "", 1)
        // A download starts a view intent whose data is the file's URL.
        assertEquals("http://localhost/a.zip", shadowOf(activity).nextStartedActivity.dataString)
        // From here on, Robolectric will not start an intent that no activity resolves; the second
        // download is expected to start nothing and not to throw.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(webView).downloadListener.onDownloadStart("http://localhost/b.zip", "", "", "", 1)
        assertNull(shadowOf(activity).nextStartedActivity)

        // The WebView's top padding makes room for the status bar.
        assertEquals(QMUIStatusBarHelper.getStatusbarHeight(activity), webView.paddingTop)
        val state = Bundle()
        controller.saveInstanceState(state)
        // The current URL is saved under "url".
        assertEquals("http://localhost/1.html", state.getString("url"))
    }

    private fun touch(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        // A single event at (10, 10) with down time equal to event time; only the action varies.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
    }

    @Test
    fun backButtonFadesWhileAFingerScrollsAndGoesBack() {
        val activity = page().get()
        val webView = activity.findViewById<QMUIWebView>(R.id.webView)
        val back = activity.findViewById<View>(R.id.backBtn)
        touch(webView, MotionEvent.ACTION_DOWN)
        webView.scrollTo(0, 200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // While a finger is down and the page scrolls, the back button is gone after 300 ms.
        assertEquals(View.GONE, back.visibility)
        touch(webView, MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Lifting the finger brings the button back after another 300 ms.
        assertEquals(View.VISIBLE, back.visibility)

        shadowOf(webView).setCanGoBack(true)
        back.performClick()
        // When the WebView has history, back goes back one page and leaves the screen open.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(webView).setCanGoBack(false)
        back.performClick()
        // With no history, back closes the screen.
        assertTrue(activity.isFinishing)
    }
}
