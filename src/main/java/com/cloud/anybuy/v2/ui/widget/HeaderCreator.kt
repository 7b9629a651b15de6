package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import com.cloud.anybuy.R
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.header.ClassicsHeader

/**
 * createRefreshHeader forwards to createHeader, so every call builds a new ClassicsHeader. Colour
 * resource ids are passed to setPrimaryColorId and setAccentColorId as they are.
 */
internal object HeaderCreator : DefaultRefreshHeaderCreator {
    fun createHeader(context: Context, layout: RefreshLayout): ClassicsHeader {
        val header = ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate)
        header.setPrimaryColorId(R.color.bg_gray)
        header.setAccentColorId(R.color.text_666)
        return header
    }

    override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
        return createHeader(context, layout)
    }


}
