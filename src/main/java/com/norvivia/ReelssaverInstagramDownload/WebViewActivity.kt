/*
 * Shows pages under APP_URL in a WebView and hands any other link to an external app through an
 * ACTION_VIEW intent. onCreate takes its start URL from the intent's data URI, else from a string
 * extra keyed by APP_URL, else APP_URL itself. onNewIntent loads the extra's URL behind a splash
 * video. WebViewClientCallback keeps APP_URL links inside the WebView and sets the shared
 * isWebViewLoaded flag when a page finishes, and the splash polls that flag before it hides.
 */
package com.norvivia.ReelssaverInstagramDownload

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity(),
    ActivityCompat.OnRequestPermissionsResultCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        supportActionBar?.hide()

        val data: Uri? = intent?.data

        webView.setBackgroundColor(resources.getColor(android.R.color.transparent))
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        if (data != null) {
            val dataUrl = data.toString()
            if (dataUrl.startsWith(APP_URL)) {
                webView.webViewClient = WebViewClientCallback(this)
                webView.loadUrl(dataUrl)
            } else
                openLinkChrome(dataUrl)
        } else {

            // The extra's key is the APP_URL string itself, so an intent without it loads the home
            // page.
            val url = intent.getStringExtra(APP_URL) ?: APP_URL

            webView.webViewClient = WebViewClientCallback(this)
            if (url.startsWith(APP_URL))
                webView.loadUrl(url)
            else
                openLinkChrome(url)

        }

    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first walks the WebView's own history, and only when that is empty does the
        // activity handle it.
        if (webView.canGoBack())
            webView.goBack()
        else
            super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the string extra is read here, so a new intent without it leaves the current page
        // as it is.
        intent.getStringExtra(APP_URL)?.let { showNotificationUrl(it) }
    }

    private fun showNotificationUrl(url: String) {
        if (url.startsWith(APP_URL)){
            showSplashPage()
            webView.webViewClient = WebViewClientCallback(this)
            // The flag is cleared before loadUrl, so a finish left over from the earlier page
            // cannot hide the splash too early.
            isWebViewLoaded = false
            webView.loadUrl(url)

        } else
            openLinkChrome(url)
    }

    private fun showSplashPage() {

        splashPage.visibility = View.VISIBLE

        //Uri object referring to the
        //app's resources
        val uri = Uri.parse(
            "android.resource://" + packageName + "/"
        )

        //sets the video source
        //of the videoView
        videoView.setVideoURI(uri)

        videoView.setOnPreparedListener{
            videoView.start()
        }

        videoView.setOnCompletionListener{
            // If the page has already finished when the video ends, the splash hides at once.
            // Otherwise a runnable checks the flag every 250 ms on the main thread and re-posts
            // itself until the flag is true.
            if(isWebViewLoaded) {
                hideSplashPage()

            } else{
                // Re-check periodically instead of blocking the main thread until the page loads
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (isWebViewLoaded) {
                            hideSplashPage()
                        } else {
                            Log.e("LOOPING" , "LOOPING");
                            handler.postDelayed(this, 250)
                        }
                    }
                }, 250)
            }
        }
    }

    private fun hideSplashPage(){
        splashPage.visibility = View.GONE
    }

    private fun openLinkChrome(url:String){
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(browserIntent)
    }

    class WebViewClientCallback(private val activity: WebViewActivity) : WebViewClient() {

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Links under APP_URL load in this WebView; any other is handed to an external app.
            if (url.startsWith(APP_URL))
                // Returning true tells the WebView that the client has handled the URL, so this
                // explicit loadUrl is what loads APP_URL links.
                view.loadUrl(url)
            else
                openLinkChrome(url)
            return true
        }

        private fun openLinkChrome(url:String) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(browserIntent)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Sets the companion flag that the splash's completion listener and its polling
            // runnable read.
            isWebViewLoaded = true
        }
    }

    companion object {
        /**
         * This prefix decides all routing between the WebView and external apps, and it also
         * serves as the intent extra key.
         */
        val APP_URL = "https://video-app.example/"

        /**
         * This flag lives in the companion object, so every instance of this activity shares it.
         * onPageFinished sets it; showNotificationUrl clears it before its page loads.
         */
        var isWebViewLoaded :Boolean = false
    }

}
