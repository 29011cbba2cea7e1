/*
 * Checks single pieces of the app under Robolectric, one concern per test. The pieces are the
 * Bugly upgrade settings made at app start, the manual update check, Retrofit's reading of the
 * list envelope served by a MockWebServer, the Resource factories, DBItem parceling, and the
 * status-bar padding helpers. The tests share the Robolectric Application. The parsing test sets
 * the api.base system property before it builds Retrofit and clears it afterward, so the other
 * tests see the default base URL.
 */
package com.android.gaomichuxindblist

import android.os.Looper
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.android.gaomichuxindblist.api.ApiService
import com.android.gaomichuxindblist.net.RetrofitFactory
import com.android.gaomichuxindblist.net.resource.Resource
import com.android.gaomichuxindblist.net.resource.Status
import com.android.gaomichuxindblist.utils.BuglyHelper
import com.android.gaomichuxindblist.utils.StatusBarFixFragmentMultiAdd
import com.android.gaomichuxindblist.vo.DBItem
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.upgrade.UpgradeStateListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appStartLetsTheUpgradeDialogShowOnTheSplashAndTheMainListWithTheAppsLayout() {
        // Robolectric builds the Application class named in the manifest, so this passes only when
        // the manifest names App. The Beta values asserted below are expected to be set during
        // that start.
        assertTrue(app is App)
        // Comparing sets ignores order: exactly these two screens, and no others, may show the
        // upgrade dialog.
        assertEquals(setOf(MainActivity::class.java, LauncherActivity::class.java), Beta.canShowUpgradeActs.toSet())
        assertEquals(R.layout.auto_update_dialog, Beta.upgradeDialogLayoutId)
        // Inflating with no parent is enough here, because only the views' tags and texts are
        // checked.
        val dialog = LayoutInflater.from(app).inflate(Beta.upgradeDialogLayoutId, null)
        for (tag in listOf("beta_upgrade_banner", "beta_title", "beta_upgrade_info", "beta_upgrade_feature")) {
            // The custom layout must carry a view for each of these tags; the tag is passed as the
            // message so a failure names the missing one.
            assertNotNull(tag, dialog.findViewWithTag<View>(tag))
        }
        for (tag in listOf("beta_cancel_button", "beta_confirm_button")) {
            // Both buttons must have visible text.
            assertTrue(tag, dialog.findViewWithTag<TextView>(tag).text.isNotEmpty())
        }
    }

    @Test
    fun updateCheckAsksBuglyForAnUpgrade() {
        // This stays null unless onUpgrading fires, so a missing callback fails the assertion
        // instead of passing.
        var manual: Boolean? = null
        Beta.upgradeStateListener = object : UpgradeStateListener {
            override fun onUpgrading(isManual: Boolean) { manual = isManual }
            override fun onUpgradeFailed(isManual: Boolean) {}
            override fun onUpgradeSuccess(isManual: Boolean) {}
            override fun onUpgradeNoVersion(isManual: Boolean) {}
            override fun onDownloadCompleted(isManual: Boolean) {}
        }
        BuglyHelper.checkUpdate()
        // Runs whatever the check posted to the main looper, so the listener has been called
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, manual)
    }

    @Test
    fun theApisEnvelopeIsReadIntoAResource() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(
            """{"code":500,"message":"busy","data":[{"id":7,"title":"T","img":"i","url":"u"}]}"""))
        // The base URL is read when providerRetrofit builds, so the property must be set first;
        // the finally block clears it for the other tests.
        System.setProperty("api.base", server.url("/").toString())
        try {
            val parsed = RetrofitFactory.providerRetrofit().create(ApiService::class.java).dbList().blockingFirst()
            // Status comes from the transport, not the envelope: the HTTP 200 reply gives SUCCESS
            // even though the body says code 500.
            assertEquals(Status.SUCCESS, parsed.status)
            assertEquals("busy", parsed.message)
            // isSuccess follows the envelope's code, so 500 makes it false while the data list is
            // still parsed.
            assertFalse(parsed.isSuccess())
            assertEquals(listOf(7 to "T"), parsed.data!!.map { it.id to it.title })
        } finally {
            System.clearProperty("api.base")
            server.shutdown()
        }
    }

    @Test
    fun resourceFactoriesMarkTheirStatusAndIsSuccessReadsTheCodeAlone() {
        val success = Resource.success("ok", listOf(1))
        // success() fills in code 200, so isSuccess is true.
        assertEquals(listOf(Status.SUCCESS, 200, true), listOf(success.status, success.code, success.isSuccess()))
        val apiError = Resource.apiError<Any>(404, "missing")
        assertEquals(listOf(Status.API_ERROR, 404, "missing"), listOf(apiError.status, apiError.code, apiError.message))
        val error = Resource.error<Any>(msg = "offline")
        // error() and loading() default the code to -1, which is not a success.
        assertEquals(listOf(Status.ERROR, -1, false), listOf(error.status, error.code, error.isSuccess()))
        val loading = Resource.loading(listOf(1))
        assertEquals(listOf(Status.LOADING, -1, false), listOf(loading.status, loading.code, loading.isSuccess()))
        // A case showing that isSuccess looks at the code alone: an error built with code 200
        // still counts as a success.
        assertTrue(Resource.error<Any>(200, "odd").isSuccess())
    }

    @Test
    fun anItemSurvivesAParcel() {
        val item = DBItem(1596153600, 2, "http://localhost/2.png", 3, "Joins", 4, "http://localhost/2.html")
        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        // Rewinds the parcel; otherwise reading would start after the written bytes and produce no
        // matching item.
        parcel.setDataPosition(0)
        // Relies on DBItem equality, so every field written must be read back in the same order.
        assertEquals(item, DBItem.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun bothPaddingsAddTheStatusBarHeightOnThisSdk() {
        val height = QMUIStatusBarHelper.getStatusbarHeight(app)
        // A positive height keeps the checks below from passing as 0 == 0.
        assertTrue(height > 0)
        val view = View(app)
        StatusBarFixFragmentMultiAdd.requestApplyViewPadding(app, view)
        assertEquals(height, view.paddingTop)
        val view6 = View(app)
        StatusBarFixFragmentMultiAdd.requestApplyViewPadding6(app, view6)
        assertEquals(height, view6.paddingTop)
    }
}
