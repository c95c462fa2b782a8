/*
 * Shows the page whose URL arrives as the intent extra "webUrl" in an in-app WebView, with the
 * extra "title" as the toolbar title. The activity closes itself when no URL is given. A
 * WebViewClient keeps every navigation inside this view and toggles the progress bar at page start
 * and finish. A WebChromeClient updates the bar's value while the page loads.
 */
package com.solradex.android

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pt.android.proxy.sync.R
import com.solradex.android.base.BaseActivity
import com.solradex.android.databinding.ActivityWebViewBinding

class WebViewActivity : BaseActivity<ActivityWebViewBinding>() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        // The toolbar back arrow behaves the same as the system back action.
        binding.actionBar.ivBack.setOnClickListener {
            onBackPressed()
        }
        if (null != intent) {
            // The check also passes when extras is null, because null != true; the two getString
            // calls then yield null, and the webUrl check below closes the screen.
            if (intent.extras?.isEmpty != true) {
                val title = intent.extras?.getString("title", "")
                val webUrl = intent.extras?.getString("webUrl",  null)
                binding.actionBar.toolbarTitle.text = title
                binding.webView.setBackgroundColor(0) //透明背景
                binding.webView.settings.javaScriptEnabled = true
                binding.webView.settings.loadWithOverviewMode = true
                binding.webView.settings.setSupportZoom(true)
                binding.webView.settings.builtInZoomControls = true
                binding.webView.settings.displayZoomControls = false
                // A cached copy is used even if it is stale; the network is used only on a cache
                // miss.
                binding.webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                binding.webView.settings.allowFileAccess = true
                binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
                binding.webView.settings.loadsImagesAutomatically = true
                binding.webView.settings.defaultTextEncodingName = "utf-8"
                if (null != webUrl){
                    binding.webView.loadUrl(webUrl)
                } else {
                    // finish() does not end this method, so the clients below are still attached
                    // to a WebView that will not be shown.
                    finish()
                }
                // The clients are attached in the same main-thread call that started the load, so
                // they are in place before any page callback can be delivered.
                binding.webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        binding.progressBar.visibility = View.GONE //加载完毕进度条消失
                    }

                    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        binding.progressBar.visibility = View.VISIBLE //开始加载网页时显示进度条
                    }

                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        //防止加载网页时调起系统浏览器
                        view.loadUrl(url)
                        // Returning true tells WebView the app handled the URL; reloading it in
                        // the same view keeps every link, whatever its scheme, inside this screen.
                        return true
                    }
                }
                binding.webView.webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        // At 100 the bar is hidden. Other values only change the bar's progress;
                        // showing the bar again is left to onPageStarted.
                        if (newProgress == 100) {
                            binding.progressBar.visibility = View.GONE
                        } else {
                            binding.progressBar.progress = newProgress
                        }
                    }
                }
            }
        }
    }

    override fun layoutResId(): Int {
        return R.layout.activity_web_view
    }
}
