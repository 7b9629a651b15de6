/*
 * Shows the partner rules page in a web view. The page is loaded only on lazy init, when the
 * fragment is first shown, and back presses step back through the web view's history before
 * leaving the fragment.
 */
package com.cloud.anybuy.v2.ui.partner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.jallalor.arch.common.extensions.configureWebView
import kotlinx.android.synthetic.main.partner_fragment_protocol.*

class PartnerProtocolFragment : BaseFragmentV2() {
    private val url = "http://h5dev.example/join.htm"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.partner_fragment_protocol, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.setTitle("合伙人规则")
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The web view is configured before loadUrl, so its settings apply to the first page load.
        webView.configureWebView()
        webView.loadUrl(url)
    }

    override fun onBackPressedSupport(): Boolean {
        when{
            // Returning true consumes the back press. Only when there is no web history does the
            // fragment's own back handling run.
            webView.canGoBack() -> { webView.goBack();return true }
        }
        return super.onBackPressedSupport()
    }

    companion object
}
