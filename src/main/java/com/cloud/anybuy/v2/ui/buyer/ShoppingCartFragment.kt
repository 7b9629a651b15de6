/*
 * Shows the buyer's shopping cart, read from the local personal database, and lets the buyer check
 * goods, see postage and total, delete checked goods in edit mode, or send them to order
 * confirmation. Two observers set up in onActivityCreated2 feed the toolbar title and the adapter.
 * Each list update refills the adapter and keeps only the checked goods whose ids are still
 * present. Adapter callbacks for checks, quantity and edit mode drive updateSummary and
 * setEditMode, which look views up with requireView, so both need the view to exist. setEditMode
 * also switches the manager menu item's listener between entering and leaving edit mode.
 */
package com.cloud.anybuy.v2.ui.buyer

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.showToast
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.DefaultAddress
import com.cloud.anybuy.v2.repository.api.Good
import com.cloud.anybuy.v2.repository.api.highestPostage
import com.cloud.anybuy.v2.repository.api.totalAll
import com.cloud.anybuy.v2.repository.api.userDefaultAddress
import com.cloud.anybuy.v2.ui.goods.GoodDetailFragment
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.ui.widget.showOptionsDialog
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.EditAbleRecyclerAdapter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import java.math.RoundingMode

class ShoppingCartFragment : BaseFragmentV2() {

    init {
        configureStyle { themeResId = R.style.AppThemeV2_Accent }
    }

    /**
     * Both lateinit fields are assigned in onViewCreated, and the observers in onActivityCreated2
     * use them, so that order of callbacks is required.
     */
    lateinit var toolBar: Toolbar
    lateinit var adapter: ShopCartAdapter
    /**
     * Nullable because findItem can return null; setEditMode uses safe calls, so a missing item
     * just skips the title and listener.
     */
    private var managerItem: MenuItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_shoppingcart, null, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar = view.findViewById(com.jallalor.arch.ui.R.id.toolBar)
        toolBar.setNavigationIcon(null)
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        toolBar.inflateMenu(R.menu.menu_shopcart)
        managerItem = toolBar.menu?.findItem(R.id.menu_manager)

        // context!! throws if the fragment is not attached; this runs only from onViewCreated.
        adapter = ShopCartAdapter(context!!).apply {
            setOnCheckChangedListener(object : EditAbleRecyclerAdapter.OnCheckChangedListener<Good> {
                override fun onCheckChanged(adapter: EditAbleRecyclerAdapter<out Good>, position: Int, editAbleList: List<Good>) {
                    // The summary is rebuilt from the adapter's full checked set rather than from
                    // the editAbleList argument.
                    updateSummary(this@ShoppingCartFragment.adapter.checkedData)
                }

                override fun onEditModeChanged(adapter: EditAbleRecyclerAdapter<out Good>, edit: Boolean) {
                    this@ShoppingCartFragment.setEditMode(edit)
                }
            })
            // A quantity change leaves the checked set the same but can change the totals, so the
            // summary is recomputed.
            onQuantityChanged = { good, quantity ->
                updateSummary(this@ShoppingCartFragment.adapter.checkedData)
            }

            setOnItemClickListener { _, _, position, _ ->
                val good = this@ShoppingCartFragment.adapter.getItem(position)
                val detailFragment = GoodDetailFragment()
                detailFragment.good = good
                this@ShoppingCartFragment.startFragment(detailFragment)
            }
        }

        requireView().findViewById<EasyRecyclerView>(R.id.recycler).apply {
            setLayoutManager(LinearLayoutManager(this@ShoppingCartFragment.context!!))
            setAdapter(this@ShoppingCartFragment.adapter)
        }

        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).apply {
            // With load-more off, the onLoadMore override below is not expected to be reached from
            // this screen.
            setEnableLoadMore(false)
            val refreshHeader = refreshHeader
            if (refreshHeader is ClassicsHeader) {
                refreshHeader.setPrimaryColorId(R.color.colorAccent)
                refreshHeader.setAccentColorId(R.color.text_white)
            }

            setOnMultiPurposeListener(object : com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener() {
                override fun onHeaderMoving(header: com.scwang.smartrefresh.layout.api.RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
                    super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight)
                    // Fade the toolbar as the header is pulled down
                    if (toolBar != null) {
                        // Alpha falls linearly with pull distance: with bottom 100 and offset 40,
                        // alpha is (100-40)/100 = 0.6; with offset 0 it is 1.
                        toolBar.alpha = (toolBar.bottom - offset).toFloat() / toolBar.bottom
                    }
                }

                override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                    super.onRefresh(refreshLayout)
                    // A refresh loads nothing and only closes the header after 1000 ms; list
                    // contents come from the LiveData observers instead.
                    refreshLayout.finishRefresh(1000)
                }

                override fun onLoadMore(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                    super.onLoadMore(refreshLayout)
                    refreshLayout.finishLoadMore(1000)
                }
            })
        }

        requireView().findViewById<CheckBox>(R.id.checkAll).apply {
            setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    adapter.checkAll()
                } else {
                    adapter.uncheckAll()
                }
            }
        }

        requireView().findViewById<Button>(R.id.btDelete).apply {
            setOnClickListener {
                // The checked list is captured when the button is clicked and deleted only on the
                // dialog's positive action; the getAllGoods observer then rebuilds the list and
                // drops the deleted ids from the checked set.
                val list = adapter.checkedData
                if (list.size > 0) {
                    showOptionsDialog(this@ShoppingCartFragment.context!!, "" + list.size + "", onPositive = {
                        RepositoryHolder.getRepository2().getPersonalDb().getGoodDao().deleteGoods(list)
                    })
                } else {
                    showToast("请选择要移除购物车的商品")
                }
            }
        }

        requireView().findViewById<Button>(R.id.btSubmit).apply {
            setOnClickListener {
                val listChecked = adapter.checkedData
                if (listChecked.size > 0) {
                    val first = listChecked[0]
                    val userId = first.userId
                    // All checked goods must come from the same seller
                    val goodNotFromSameMerchant = listChecked.firstOrNull { it.userId != userId }
                    if (goodNotFromSameMerchant == null) {
                        RepositoryHolder.getRepository2().userDefaultAddress().subscribe(
                                bindUntilDestroyView(),
                                object : CallbackObserver<DefaultAddress>(this@ShoppingCartFragment) {
                                    override fun onNext(t: DefaultAddress) {
                                        super.onNext(t)
                                        val fragment = BuyerOrderConfirmFragment()
                                        fragment.address = t.address
                                        // A new list is passed, so later changes to the adapter's
                                        // checked data do not reach the confirmation screen.
                                        fragment.goods = ArrayList(listChecked)
                                        this@ShoppingCartFragment.startFragment(fragment)
                                    }
                                })
                    } else {
                        showToast("${first.name}${goodNotFromSameMerchant.name}来自不同商家,请选择同一商家物品结算")
                    }

                } else {
                    showToast("请选择要要结算的商品")
                }
            }
        }
        // Nothing else puts the screen in its first mode, and only setEditMode gives the manager item its listener.
        setEditMode(false)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        // Observed with this fragment as lifecycle owner, so updates stop when it is destroyed.
        RepositoryHolder.getRepository2().getPersonalDb().getGoodDao().getGoodCount().observe(this, Observer {
            toolBar.title = "" + it + ")"
        })

        RepositoryHolder.getRepository2().getPersonalDb().getGoodDao().getAllGoods().observe(this, Observer<List<Good>?> { list ->
            adapter.setNotifyOnChange(false)
            adapter.clear()
            adapter.addAll(list)
            adapter.setNotifyOnChange(true)

            // Previously checked goods are mapped to the new instances by id, and ids that are
            // gone are dropped. Example: checked ids 1 and 3 with a new list of 1 and 2 leaves
            // only the new good 1 checked. A null or empty list clears the selection.
            val checkedItems = adapter.checkedData
            val checkedArrayList = ArrayList<Good>()

            if (list != null && list.size > 0) {
                for (item in checkedItems) {
                    val newItem = list.firstOrNull { it.id == item.id }
                    newItem?.let {
                        checkedArrayList.add(it)
                    }
                }
            }
            adapter.setCheckedData(checkedArrayList)
        })

        // Fills the summary once at start with the current checked data, before the first list
        // arrives.
        updateSummary(adapter.checkedData)
    }

    @SuppressLint("SetTextI18n")
    fun updateSummary(goods: List<Good>) {
        requireView().findViewById<TextView>(R.id.tvPostage).apply {
            text = "${goods.highestPostage().setScale(2, RoundingMode.HALF_UP)}"
        }
        requireView().findViewById<TextView>(R.id.tvPrice).apply {
            text = "${goods.totalAll().setScale(2, RoundingMode.HALF_UP)}"
        }
        requireView().findViewById<Button>(R.id.btSubmit).apply {
            text = "${goods.size})"
        }
    }

    @SuppressLint("SetTextI18n")
    fun setEditMode(edit: Boolean) {
        if (edit) {
            managerItem?.title = ""
            managerItem?.setOnMenuItemClickListener {
                adapter.setEditMode(false)
                true
            }
            requireView().findViewById<Button>(R.id.btSubmit).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.btDelete).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.labelTotal).visibility = View.INVISIBLE

            requireView().findViewById<Button>(R.id.btDelete).isSelected = true
            requireView().findViewById<Button>(R.id.btDelete).text = "" + adapter.checkedData.size + ")"

        } else {
            managerItem?.title = ""
            managerItem?.setOnMenuItemClickListener {
                adapter.setEditMode(true)
                true
            }
            requireView().findViewById<Button>(R.id.btSubmit).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btDelete).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.labelTotal).visibility = View.VISIBLE

            // On leaving edit mode, the price and submit count are refreshed from whatever is
            // checked at that moment.
            updateSummary(adapter.checkedData ?: ArrayList<Good>())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
