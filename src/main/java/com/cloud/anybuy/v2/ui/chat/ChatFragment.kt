/*
 * Shows a web chat page between two ids inside ChatActivity. The start helper sets both ids on a
 * new instance and hands it to ChatActivity.start. The WebView is configured when the activity is
 * created, and the page loads on lazy init with the ids URL-encoded as query parameters.
 */
package com.cloud.anybuy.v2.ui.chat

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.jallalor.arch.common.extensions.configureWebView
import com.jallalor.arch.framework.fragment.configureStyle
import kotlinx.android.synthetic.main.fragment_chat.*

class ChatFragment : BaseFragmentV2() {

    companion object {
        fun start(fromId: String, toId: String) {
            ChatFragment().run {
                setFromId(fromId)
                setToId(toId)
                ChatActivity.start(this)
            }
        }
    }

    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Light
        }
    }

    // Both ids must be set before onLazyInitView builds the URL; changing them later does not
    // reload the page.
    private var fromId: String? = null
    private var toId: String? = null

    fun setFromId(fromId: String?) {
        this.fromId = fromId
    }

    fun setToId(toId: String?) {
        this.toId = toId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat, null, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        webView.configureWebView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        webView.loadUrl("https://h5.chat.example/message/index.html?fromId=${Uri.encode(fromId)}&toId=${Uri.encode(toId)}")
    }

    // Back steps through the WebView's own history first and only leaves the screen when there is
    // no page to go back to.
    override fun onBackPressedSupport(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
