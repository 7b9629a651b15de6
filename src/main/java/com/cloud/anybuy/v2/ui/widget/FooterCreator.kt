package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import com.cloud.anybuy.R
import com.scwang.smartrefresh.layout.a.a
import com.scwang.smartrefresh.layout.a.f
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.b.c
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

/**
 * a forwards to createFooter, which calls j(true) on the given layout each time before it builds a
 * new ClassicsFooter.
 */
internal object FooterCreator : a {

    fun createFooter(context: Context, layout: j): ClassicsFooter {
        layout.j(true)
        val footer = ClassicsFooter(context)
        footer.d(R.color.bg_gray)
        footer.a(c.Translate)
        return footer

    }

    override fun a(context: Context, layout: j): f {
        return createFooter(context, layout)
    }


}
