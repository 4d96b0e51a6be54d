/*
 * Robolectric tests of WebViewActivity that drive it with intents, back presses and WebViewClient
 * and video callbacks, then read what the shadow WebView last loaded and which activity was
 * started next. Each test builds a fresh activity through launch, and check asserts both results
 * together. A URL outside APP_URL must leave the web view untouched and reach another app instead.
 */
package com.norvivia.ReelssaverInstagramDownload

import android.content.Intent
import android.net.Uri
import android.view.View
import com.norvivia.ReelssaverInstagramDownload.WebViewActivity.Companion.APP_URL
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlinx.android.synthetic.main.activity_web_view.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * page lies under APP_URL and other does not, giving each test its accepted and rejected case.
     */
    private val page = APP_URL + "reel"
    private val other = "https://other.example/"

    private fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    private fun launch(intent: Intent = Intent()) = buildActivity(WebViewActivity::class.java, intent).setup()

    // [handedOn], if any, went to another app as ACTION_VIEW.
    private fun check(activity: WebViewActivity, loaded: String?, handedOn: String? = null) {
        assertEquals(loaded, shadowOf(activity.webView).lastLoadedUrl)
        // Intents are compared through toUri(0), because Intent has no value equality. A null
        // handedOn expects no started activity, and reading nextStartedActivity takes it off the
        // queue.
        assertEquals(handedOn?.let { view(it).toUri(0) }, shadowOf(activity).nextStartedActivity?.toUri(0))
    }

    @Test
    fun launchLoadsHomePage() {
        val activity = launch().get()
        check(activity, APP_URL)
        assertFalse(activity.actionBar!!.isShowing)
    }

    @Test
    fun urlInExtraLoadsOnlyUnderAppUrl() {
        check(launch(Intent().putExtra(APP_URL, page)).get(), page)
        check(launch(Intent().putExtra(APP_URL, other)).get(), null, other)
    }

    @Test
    fun deepLinkLoadsOnlyUnderAppUrl() {
        val activity = launch(view(page)).get()
        check(activity, page)
        assertTrue(activity.webView.settings.javaScriptEnabled)
        check(launch(view(other)).get(), null, other)
    }

    @Test
    fun backStepsThroughHistoryThenLeaves() {
        val activity = launch().get()
        // Two history entries let the first back press step back instead of finishing.
        shadowOf(activity.webView).pushEntryToHistory(APP_URL)
        shadowOf(activity.webView).pushEntryToHistory(page)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationShowsSplashUntilVideoEndedAndPageFinished() {
        val controller = launch()
        val activity = controller.get()
        val webView = shadowOf(activity.webView)
        webView.webViewClient.onPageFinished(activity.webView, APP_URL)
        // A notification URL outside APP_URL is handed on and leaves the splash hidden.
        controller.newIntent(Intent().putExtra(APP_URL, other))
        check(activity, APP_URL, other)
        assertEquals(View.GONE, activity.splashPage.visibility)
        controller.newIntent(Intent().putExtra(APP_URL, page))
        check(activity, page)
        shadowOf(activity.videoView).onCompletionListener.onCompletion(null)
        // The video has ended, but the page has not finished, so the splash is still showing.
        idleMainLooper(500, MILLISECONDS)
        assertEquals(View.VISIBLE, activity.splashPage.visibility)
        webView.webViewClient.onPageFinished(activity.webView, page)
        // The splash hides only once the page has finished and 250 ms have passed.
        idleMainLooper(250, MILLISECONDS)
        assertEquals(View.GONE, activity.splashPage.visibility)
    }

    @Test
    fun linksInPageLoadOnlyUnderAppUrl() {
        val activity = launch().get()
        val client = shadowOf(activity.webView).webViewClient
        // Both URLs return true: the client loads page itself and hands other to another app.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, page))
        check(activity, page)
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, other))
        check(activity, page, other)
    }
}
