package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import com.cloud.anybuy.R
import com.scwang.smartrefresh.layout.a.b
import com.scwang.smartrefresh.layout.a.g
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.b.c
import com.scwang.smartrefresh.layout.header.ClassicsHeader

/**
 * a forwards to createHeader, so every call builds a new ClassicsHeader. Colour resource ids are
 * passed to d and e as they are.
 */
internal object HeaderCreator : b {
    fun createHeader(context: Context, layout: j): ClassicsHeader {
        val header = ClassicsHeader(context).a(c.Translate) as ClassicsHeader
        header.d(R.color.bg_gray)
        header.e(R.color.text_666)
        return header
    }

    override fun a(context: Context, layout: j): g {
        return createHeader(context, layout)
    }


}
