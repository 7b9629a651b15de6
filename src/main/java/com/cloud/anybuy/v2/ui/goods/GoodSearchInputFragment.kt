/*
 * Search entry screen: the user types a keyword and tapping search opens GoodSearchFragment with
 * the trimmed keyword, while empty input only shows a toast. The clear button empties the field,
 * the back button leaves the screen, and the soft keyboard is raised once the listeners are wired.
 */
package com.cloud.anybuy.v2.ui.goods

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.common.extensions.showSoftInput2
import com.jallalor.arch.common.extensions.showToast

class GoodSearchInputFragment : BaseFragmentV2() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.good_fragment_search_input, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etSearch).setText("")
        }
        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener {

            val keyword =
                requireView().findViewById<EditText>(R.id.etSearch).getTrimmedText()
            // Null or empty text keeps the user on this screen with a prompt instead of starting a
            // search.
            if (keyword.isNullOrEmpty()){
                showToast("请输入要搜索的商品")
            }
            else{
                GoodSearchFragment().apply {
                    // Set before startFragment so GoodSearchFragment has the keyword for its title
                    // and its first request.
                    this.keyword=keyword
                }.also {
                    startFragment(it)
                }
            }
        }
        // Raises the keyboard on the search field once all listeners are in place.
        requireView().findViewById<EditText>(R.id.etSearch).showSoftInput2()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
