/*
 * Turns the checked rating button into the request's level: 0 for high, 1 for middle and 2 for
 * low. Any other id leaves the level unchanged.
 */
package com.cloud.anybuy.v2.ui.buyer

import android.widget.RadioGroup

import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.GoodsCommentSaveReq

class LevelChangeListener(
        private val req: GoodsCommentSaveReq
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // These codes must match the when block in BuyerEvaluateGoodAdapter's setData, which
        // checks the buttons from the same values.
        when(checkedId) {
            R.id.rbHigh ->{
                req.level = 0
            }
            R.id.rbMiddle ->{
                req.level = 1
            }
            R.id.rbLow ->{
                req.level = 2
            }
            else ->{

            }
        }
    }
}
