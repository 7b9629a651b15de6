/*
 * A SmartRefreshLayout whose companion init registers HeaderCreator and FooterCreator as the
 * library-wide default header and footer creators. That runs once, when the class is first loaded,
 * so it takes effect before any instance is built.
 */
package com.cloud.anybuy.v2.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CustomRefreshLayout : SmartRefreshLayout {
    companion object {
        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(HeaderCreator)
            SmartRefreshLayout.setDefaultRefreshFooterCreator(FooterCreator)
        }
    }


    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?) : super(context)
}
