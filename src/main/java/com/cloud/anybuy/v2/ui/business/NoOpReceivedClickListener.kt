package com.cloud.anybuy.v2.ui.business

import android.view.View

/**
 * 占位 无反应 用于查看评论
 */
internal object NoOpReceivedClickListener : View.OnClickListener {
    /**
     * A single shared instance; the click is taken and nothing happens.
     */
    override fun onClick(v: View) {
        // no op
    }

}
