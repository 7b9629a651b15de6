/*
 * TextView text access, plus one tracked watcher per view. setTextWatcher stores the watcher in
 * the view tag under R.id.textWatcher and removes the previous one, so watchers are replaced, not
 * stacked. addOnTextChanged goes through that same slot. Listeners added directly with
 * addTextChangedListener are not tracked and stay attached.
 */
@file:JvmName("TextViewUtils")

package com.jallalor.arch.common.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.jallalor.arch.common.R

fun TextView.getTrimmedText(): String{
    // trim removes whitespace at both ends only.
    return text.toString().trim()
}

fun TextView.textString(): String = text.toString()

/**
 * Passing null removes the tracked watcher and clears the tag.
 */
fun TextView.setTextWatcher(textWatcher: TextWatcher?) {
    (getTag(R.id.textWatcher) as? TextWatcher)?.let {
        removeTextChangedListener(it)
    }
    if (textWatcher != null) {
        addTextChangedListener(textWatcher)
    }
    // Remember the watcher so the next call can replace it
    setTag(R.id.textWatcher, textWatcher)
}

/**
 * Each call replaces the watcher from the previous setTextWatcher call, so only the latest lambda
 * gets changes. The before and after callbacks do nothing.
 */
fun TextView.addOnTextChanged(onTextChanged: (text: CharSequence, start: Int, before: Int, count: Int) -> Unit){
    setTextWatcher(object: TextWatcher{
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            onTextChanged.invoke(s, start, before, count)
        }
    })
}
