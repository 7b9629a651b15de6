/*
 * Sets up zoom, wide viewport, JavaScript and a 20% initial scale, and installs a client that
 * sends non-http(s) links such as mailto: to other apps.
 */
package com.jallalor.arch.common.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView配置扩展函数
 */

/**
 * 配置WebView的基本设置
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.configureWebView() {
    with(settings) {
        setSupportZoom(true)
        builtInZoomControls = true
        displayZoomControls = false
        useWideViewPort = true
        javaScriptEnabled = true
    }

    // The value is a percentage.
    setInitialScale(20)
    webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // A null URL is left to the WebView's default loading.
            url ?: return false
            
            // The prefix check is case-sensitive, so "HTTPS:" is sent outside too.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    // 非http链接交给系统中能处理该链接的应用打开
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    (context as Activity).startActivity(intent)
                } catch (_: Exception) {

                }
                // This returns true even when no app can open the link, so the WebView never loads
                // it.
                return true
            }
            return false
        }
    }
}
