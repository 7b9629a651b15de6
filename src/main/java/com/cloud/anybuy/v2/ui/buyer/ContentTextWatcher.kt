package com.cloud.anybuy.v2.ui.buyer

import android.text.Editable
import android.text.TextWatcher

import com.cloud.anybuy.v2.repository.api.GoodsCommentSaveReq

/**
 * Copies the comment field's text, trimmed, into the bound request after every edit.
 */
class ContentTextWatcher(private val req: GoodsCommentSaveReq) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        req.content = s.toString().trim()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
