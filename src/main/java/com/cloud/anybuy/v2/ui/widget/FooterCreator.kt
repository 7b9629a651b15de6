/*
 * Supplies the default footer that SmartRefreshLayout builds through this creator: a
 * ClassicsFooter tinted with the bg_gray resource and using the Translate spinner style.
 */
package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import com.cloud.anybuy.R
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

/**
 * createRefreshFooter forwards to createFooter, which calls setEnableLoadMoreWhenContentNotFull(true)
 * on the given layout each time before it builds a new ClassicsFooter.
 */
internal object FooterCreator : DefaultRefreshFooterCreator {

    fun createFooter(context: Context, layout: RefreshLayout): ClassicsFooter {
        // This is set on the layout passed in, so load-more stays available even when the content
        // does not fill the layout.
        layout.setEnableLoadMoreWhenContentNotFull(true)
        val footer = ClassicsFooter(context)
        // The colour resource id is passed as it is, not a resolved colour value.
        footer.setPrimaryColorId(R.color.bg_gray)
        footer.setSpinnerStyle(SpinnerStyle.Translate)
        return footer

    }

    override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
        return createFooter(context, layout)
    }


}
