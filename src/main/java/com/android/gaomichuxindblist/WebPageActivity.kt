/*
 * Shows a web page in a QMUIWebView. start puts a title and URL into an intent, and onCreate reads
 * them back through initUI, configures the view and its clients, then loads the URL. A floating
 * back button fades out while the page scrolls under a finger and fades back in once the finger
 * lifts. The touch listener stores the latest MotionEvent action in action, the scroll listener
 * reads it, and isInAnimating and isOutAnimating keep either fade from restarting. Both the button
 * and the system back key step through web history before the activity closes, and a horizontal
 * progress bar follows each page load.
 */
package com.android.gaomichuxindblist

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.android.gaomichuxindblist.net.LogKw
import com.android.gaomichuxindblist.utils.StatusBarFixFragmentMultiAdd
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient

class WebPageActivity : AppCompatActivity() {
    private var url: String? = null
    /**
     * Set true when a fade-in starts and cleared only when a fade-out is triggered, so at most one
     * fade-in runs between two fade-outs.
     */
    var isInAnimating = false
    /**
     * Set true when a fade-out starts and cleared only when a fade-in is triggered, so the button
     * stays faded out during a long scroll without restarting the animation.
     */
    var isOutAnimating = false
    /**
     * Last touch action written by the touch listener. It starts at -1, which is not ACTION_UP, so
     * a scroll that comes before any touch takes the fade-out branch.
     */
    var action = -1
    companion object{
        /**
         * 走起页
         *
         * @param context
         */
        fun start(context: Context,title:String, url:String) {
            // The URL travels under the "url" key, which initUI reads back into url.
            context.startActivity(Intent(context, WebPageActivity::class.java).putExtra("title",title)
                    .putExtra("url",url))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_page_activity)
        StatusBarFixFragmentMultiAdd.requestApplyViewPadding(this, findViewById(R.id.webView))

        // initUI must run before loadUrl, because it is what fills url from the intent.
        initUI()
        findViewById<QMUIWebView>(R.id.webView).loadUrl(url)
        findViewById<QMUIWebView>(R.id.webView).addCustomOnScrollChangeListener(object : QMUIWebView.OnScrollChangeListener {
            override fun onScrollChange(view: WebView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                LogKw.e("scrollY : $scrollY"+"。。。。oldScrollY："+oldScrollY)
                // Scrolls that arrive after the finger lifted, such as a fling still moving
                // (action == ACTION_UP), bring the button back. Scrolls during any other action
                // hide it.
                if (action == MotionEvent.ACTION_UP){
                    if (findViewById<QMUIAlphaImageButton>(R.id.backBtn).visibility == View.GONE && !this@WebPageActivity.isInAnimating){
                        QMUIViewHelper.fadeIn(findViewById(R.id.backBtn), 200, object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {
                                this@WebPageActivity.isInAnimating = true
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                            }

                            override fun onAnimationRepeat(animation: Animation?) {
                            }

                        }, true)
                        // Clears the fade-out guard so that the next drag can hide the button
                        // again.
                        this@WebPageActivity.isOutAnimating = false
                    }
                }else{
                    // The guard stays true after a fade-out ends. Each scroll event during one
                    // drag therefore fades the button out only the first time.
                    if (!this@WebPageActivity.isOutAnimating){
                        QMUIViewHelper.fadeOut(findViewById(R.id.backBtn), 200, object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {
                                this@WebPageActivity.isOutAnimating = true
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                            }

                            override fun onAnimationRepeat(animation: Animation?) {
                            }

                        }, true)

                        // Clears the fade-in guard so that the next lift can show the button
                        // again.
                        this@WebPageActivity.isInAnimating = false
                    }
                }
            }

        })

        findViewById<QMUIWebView>(R.id.webView).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                LogKw.e("setOnTouchListener:${event.action}")
                // Recorded on every touch so that the scroll listener above can tell a drag from
                // scrolling after a lift.
                this@WebPageActivity.action = event.action
                if (this@WebPageActivity.action == MotionEvent.ACTION_UP){
                    // Repeats the scroll listener's fade-in, so the button also comes back when
                    // the finger lifts without any later scroll event.
                    if (findViewById<QMUIAlphaImageButton>(R.id.backBtn).visibility == View.GONE && !this@WebPageActivity.isInAnimating){
                        QMUIViewHelper.fadeIn(findViewById(R.id.backBtn), 200, object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {
                                this@WebPageActivity.isInAnimating = true
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                            }

                            override fun onAnimationRepeat(animation: Animation?) {
                            }

                        }, true)
                        this@WebPageActivity.isOutAnimating = false
                    }
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls, zooms
                // and handles taps.
                return false
            }

        })

        findViewById<QMUIAlphaImageButton>(R.id.backBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Routes through onBackPressed, so the button goes back in web history before it
                // closes the activity.
                onBackPressed()
            }
        })

    }



    /**
     * Takes the URL from the launching intent and sets the WebView's settings, clients and
     * download handling. Nothing is loaded here.
     */
    private fun initUI() {
        intent?.run {
            url = getStringExtra("url")
        }
        //支持使用js
        findViewById<QMUIWebView>(R.id.webView).settings.javaScriptEnabled = true
        //设置默认编码
        findViewById<QMUIWebView>(R.id.webView).settings.defaultTextEncodingName = "utf-8"
        //设置加载列宽一致
        findViewById<QMUIWebView>(R.id.webView).settings.useWideViewPort = true
        //内容缩放至屏幕大小
        findViewById<QMUIWebView>(R.id.webView).settings.loadWithOverviewMode = true
        //启用webview缩放
        findViewById<QMUIWebView>(R.id.webView).settings.setSupportZoom(true)
        //隐藏webview缩放按钮
        findViewById<QMUIWebView>(R.id.webView).settings.builtInZoomControls = true
        // With built-in zoom on and display off, pinch zoom works without the on-screen zoom
        // buttons.
        findViewById<QMUIWebView>(R.id.webView).settings.displayZoomControls = false
        findViewById<QMUIWebView>(R.id.webView).settings.allowFileAccess = true
        findViewById<QMUIWebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<QMUIWebView>(R.id.webView).settings.loadsImagesAutomatically = true
        // SINGLE_COLUMN lays the page out to fit the view width.
        findViewById<QMUIWebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        findViewById<QMUIWebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<QMUIWebView>(R.id.webView).settings.databaseEnabled = true
        findViewById<QMUIWebView>(R.id.webView).settings.savePassword = true
        findViewById<QMUIWebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<QMUIWebView>(R.id.webView).isSaveEnabled = true
        // Keeps the screen awake while the WebView is attached and visible.
        findViewById<QMUIWebView>(R.id.webView).keepScreenOn = true
        findViewById<QMUIWebView>(R.id.webView).settings.setAppCacheEnabled(true)
        findViewById<QMUIWebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_DEFAULT
        findViewById<QMUIWebView>(R.id.webView).webChromeClient = ChromeClient()
        // The two clients drive the progress bar: ChromeClient sets its value, and MyWebViewClient
        // shows it when a page starts and hides it when the page finishes.
        findViewById<QMUIWebView>(R.id.webView).webViewClient = MyWebViewClient()
        // Downloads are not handled in the page. The URL is passed to whichever app accepts
        // ACTION_VIEW for it. If no app accepts it, the failure is only printed.
        findViewById<QMUIWebView>(R.id.webView).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            //使用系统自带的浏览器下载
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            try {
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // On API 19 and above, rendering switches to a software layer. Below that, the default
        // layer type stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //webview使用软件层渲染
            findViewById<QMUIWebView>(R.id.webView).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    /**
     * Stores the URL the WebView shows right now, which may differ from the launch URL after
     * navigation, under the same "url" key that start uses.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.apply {
            putString("url",findViewById<QMUIWebView>(R.id.webView).url)
        }
    }

    /**
     * 屏幕方向改变时调用
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Any exception from the configuration change is caught and dropped. The orientation
        // branches do nothing beyond the super call.
        try {
            super.onConfigurationChanged(newConfig)
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏

            }
        } catch (e: Exception) {
        }

    }


    override fun onBackPressed() {
        // Each back press undoes one page of WebView history. The activity finishes only once no
        // history is left.
        if (findViewById<QMUIWebView>(R.id.webView).canGoBack()) {
            findViewById<QMUIWebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 显示WEbView 数据
     *
     * @param htmlData 数据
     */
    protected fun showWebViewData(htmlData: String) {
        // Renders the given HTML string directly instead of a URL. The charset is set both in the
        // default encoding and in the MIME type, so non-ASCII text decodes as UTF-8.
        findViewById<QMUIWebView>(R.id.webView).settings.defaultTextEncodingName = "utf-8"
        findViewById<QMUIWebView>(R.id.webView).loadData(htmlData, "text/html; charset=utf-8", "utf-8")
    }

    private inner class ChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Skips progress updates once the activity is closing.
            if (isFinishing) {
                return
            }
            // WebView progress runs from 0 to 100 and is copied as is, so the bar's maximum needs
            // to be 100 for it to fill completely.
            findViewById<ProgressBar>(R.id.hProgress).progress =newProgress
        }

    }

    private inner class MyWebViewClient : QMUIWebViewClient(false,false) {
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // Links with any scheme other than http or https are handed to the system as
            // ACTION_VIEW and not loaded in the WebView. If no app accepts them, the failure is
            // only printed.
            if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return true
            }
            return false
        }


        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(webView, url, favicon)
            // Made visible at the start of each page load. ChromeClient then sets its progress.
            findViewById<ProgressBar>(R.id.hProgress).visibility = View.VISIBLE
        }

        override fun onPageFinished(webView: WebView?, url: String?) {
            super.onPageFinished(webView, url)
            // Turns automatic image loading back on if it is off when a page finishes.
            if (!findViewById<QMUIWebView>(R.id.webView).settings.loadsImagesAutomatically) {
                findViewById<QMUIWebView>(R.id.webView).settings.loadsImagesAutomatically = true
            }
            // Hidden when the page finishes, whatever the last progress value was.
            findViewById<ProgressBar>(R.id.hProgress).visibility = View.GONE
        }

    }
}
