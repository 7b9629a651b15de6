/*
 * Replaces the Toolbar title with a single-line TextView centered in the bar, and tells a listener
 * when the visibility actually changes. setTitle reuses the centered view or builds a new one. A
 * new view takes the title text appearance and color, which it reads through reflection from
 * private Toolbar fields. setTitleView then swaps the view in as a child. Each call to setTitle
 * also writes the private mTitleText field, so the base class keeps the same text.
 */
package com.jallalor.arch.ui.widget

import android.content.Context
import android.os.Build
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import com.jallalor.arch.common.extensions.getFieldValue
import com.jallalor.arch.common.extensions.setFieldValue

open class CenterToolBar : Toolbar {

  private var titleView: View? = null
  var onVisibilityChangeListener: VisibilityListener? = null

  interface VisibilityListener {
    fun onVisibilityChanged(visibility: Int)
  }

  constructor(context: Context) : super(context) {
    setupInsets(context)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    setupInsets(context)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    setupInsets(context)
  }

  protected fun setupInsets(context: Context) {
    // Sets the left inset to zero and keeps the current right inset.
    setContentInsetsAbsolute(0, contentInsetRight)
  }

  override fun setTitle(sName: CharSequence?) {
    if (!TextUtils.isEmpty(sName)) {
      val title = titleView
      if (title != null && title is TextView) {
        // A view that was detached when the title was cleared is attached again before it is
        // reused.
        if (title.getParent() == null) {
          setTitleView(title)
        }
        title.text = sName
      } else {
        val context = context
        val textView = AppCompatTextView(context)
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.gravity = Gravity.CENTER
        textView.layoutParams = Toolbar.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        // A null or zero value from these private fields leaves the TextView's own defaults
        // unchanged.
        val sTitleTextAppearance = getFieldValue(this, "mTitleTextAppearance") as Int?
        val sTitleTextColor = getFieldValue(this, "mTitleTextColor") as Int?
        if (sTitleTextAppearance != null && sTitleTextAppearance != 0) {
          if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(sTitleTextAppearance)
          } else {
            textView.setTextAppearance(context, sTitleTextAppearance)
          }
        }
        if (sTitleTextColor != null && sTitleTextColor != 0) {
          textView.setTextColor(sTitleTextColor)
        }
        textView.text = sName
        setTitleView(textView)
      }
    } else {
      // An empty or null title detaches the view but keeps the reference, so a later title reuses
      // it.
      titleView?.let { removeView(it) }
    }
    setFieldValue(this, "mTitleText", sName)
  }

  fun setTitleView(view: View) {
    // Only one title view stays attached at a time; any earlier one is removed first.
    this.titleView?.let {
      removeView(this.titleView)
    }
    val lp = Toolbar.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    lp.gravity = Gravity.CENTER
    view.layoutParams = lp
    addView(view)
    this.titleView = view
  }

  override fun setVisibility(visibility: Int) {
    val oldVisibility = getVisibility()
    super.setVisibility(visibility)
    // For example, calling setVisibility(VISIBLE) on a view that is already visible does not
    // notify the listener.
    if (oldVisibility != visibility) {
      onVisibilityChangeListener?.onVisibilityChanged(visibility)
    }
  }

}
