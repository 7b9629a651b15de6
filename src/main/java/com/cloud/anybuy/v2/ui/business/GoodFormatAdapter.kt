/*
 * Turns a list of spec types into one flat list of rows, each type header followed by its own
 * options. Headers are shown as plain text and options as checkboxes. The base
 * EditAbleRecyclerAdapter keeps the selection through checkedData, checkItem and uncheckItem. With
 * editMode on, checking an option first unchecks any checked option with the same parentId, so
 * each type holds at most one; otherwise options toggle freely. isAllTypesChecked reports whether
 * every type has at least one checked option.
 */
package com.cloud.anybuy.v2.ui.business

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.repository.api.GoodFormatChild
import com.cloud.anybuy.v2.repository.api.GoodFormatType
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.EditAbleRecyclerAdapter

/**
 * 商品规格
 */
class GoodFormatAdapter(context: Context) : EditAbleRecyclerAdapter<Any>(context) {

    // 为 true 时，同一规格类型下只保留一个选中项

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // Header rows are type 0 and every other row is type 1, matching getViewType below.
        return when (viewType) {
            0 -> ViewHolderType(parent)
            else -> ViewHolderItem(parent)
        }

    }

    override fun getViewType(position: Int) = when (getItem(position)) {
        is GoodFormatType -> 0
        else -> 1
    }

    /**
     * A type with a null child list adds only its header row, and clear then addAll replaces any
     * earlier rows.
     */
    fun setFormats(format: List<GoodFormatType>) {
        val items = arrayListOf<Any>()
        format.forEach { type ->
            items.add(type)
            type.child?.forEach { child ->
                items.add(child)
            }
        }
        clear()
        addAll(items)
    }

    /**
     * Returns false at the first type that has no checked option with its id as parentId, and true
     * when there are no types. Example: with types Color and Size and only a Color option checked,
     * it returns false at Size.
     */
    fun isAllTypesChecked(): Boolean {
        val types = allData.filterIsInstance<GoodFormatType>()
        val checkItems = checkedData
        types.forEach { type ->
            val typeChecked = arrayListOf<Any>()
            checkItems.forEach { item ->
                if (item is GoodFormatChild && item.parentId == type.id) {
                    typeChecked.add(item)
                }
            }
            if (typeChecked.size == 0) {
                return false
            }
            // Options already matched to a type are dropped, so later types scan fewer items.
            checkItems.removeAll(typeChecked)
        }
        return true
    }

    inner class ViewHolderType(group: ViewGroup) : BaseViewHolder<GoodFormatType>(group, R.layout.good_recycler_item_format_type) {
        override fun setData(item: GoodFormatType?) {
            super.setData(item)
            item?.let {
                itemView.findViewById<TextView>(R.id.tvTypeName).text = item.name
            }
        }
    }

    inner class ViewHolderItem(group: ViewGroup) : BaseViewHolder<GoodFormatChild>(group, R.layout.good_recycler_item_format_type_item) {
        override fun setData(item: GoodFormatChild?) {
            super.setData(item)
            item?.let {
                // The listener is removed before isChecked is restored, so rebinding a recycled
                // row does not fire the old listener and change the selection.
                itemView.findViewById<CheckBox>(R.id.cbService).setOnCheckedChangeListener(null)
                itemView.findViewById<CheckBox>(R.id.cbService).text = item.name
                itemView.findViewById<CheckBox>(R.id.cbService).isChecked = isChecked(item)
                itemView.findViewById<CheckBox>(R.id.cbService).setOnCheckedChangeListener { buttonView, isChecked ->
                    if (editMode) {
                        if (isChecked) {
                            // Example: with Red checked under Color, checking Blue finds Red here,
                            // unchecks it and then checks Blue.
                            val itemChecked = checkedData.firstOrNull { checkItem ->
                                checkItem is GoodFormatChild && checkItem.parentId == item.parentId
                            }
                            itemChecked?.let {
                                uncheckItem(itemChecked, true)
                            }
                            checkItem(item, false)
                        } else {
                            uncheckItem(item, false)
                        }
                    } else {
                        if (isChecked) {
                            checkItem(item, false)
                        } else {
                            uncheckItem(item, false)
                        }
                    }
                }
            }
        }
    }
}
