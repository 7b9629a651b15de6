/*
 * Shows the buyer's saved addresses in a list where the user can add, edit and delete them, and
 * can pick one when a selection callback is supplied. The list is fetched from the repository
 * after the activity is created, and the server response replaces all rows. After that, adds,
 * edits and deletes change the adapter in place without reloading. Adding and editing open
 * BuyerAddressEditFragment, and its success callbacks update the rows so that at most one of them
 * is flagged "Y" as the default.
 */
package com.cloud.anybuy.v2.ui.buyer

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Address
import com.cloud.anybuy.v2.repository.api.AddressListResp
import com.cloud.anybuy.v2.repository.api.BaseResp
import com.cloud.anybuy.v2.repository.api.UserAddressDeleteReq
import com.cloud.anybuy.v2.repository.api.userAddressDelete
import com.cloud.anybuy.v2.repository.api.userAddressList
import com.cloud.anybuy.v2.ui.widget.showOptionsDialog
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.easyrecyclerview.decoration.DividerDecoration
import kotlinx.android.synthetic.main.buyer_fragment_address.*

class BuyerAddressFragment : BaseFragmentV2() {

    private var addMenuItem: MenuItem? = null
    // Assigned in onViewCreated. loadAddresses and the edit callbacks use it, so they must not run
    // before the view exists.
    lateinit var adapter: BuyerAddressAdapter
    // The click listener is attached only if this is non-null when onViewCreated runs, so it must
    // be set before the fragment's view is created.
    var onAddressSelected: ((Address) -> Unit)? = null

    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Light
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout_ attributes on the XML root are not resolved
        // against the container.
        return inflater.inflate(R.layout.buyer_fragment_address, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar.setTitle("我的地址")
        toolBar.setNavigationOnClickListener { activity?.let { it.onBackPressed() } }
        toolBar.inflateMenu(R.menu.menu_buyer_address)
        addMenuItem = toolBar.menu?.findItem(R.id.menu_buyer_address)
        toolBar.setOnMenuItemClickListener {
            // Returns true to consume the add item. Any other item returns false and is left to
            // default handling.
            if (it?.itemId == R.id.menu_buyer_address) {
                openAddAddress()
                return@setOnMenuItemClickListener true
            }
            false
        }
        
        adapter = BuyerAddressAdapter(context!!)
        adapter.editListener = {
            openEditAddress(it)
        }
        // Asks for confirmation first. The request is bound to the view's lifetime, so if the view
        // is destroyed before the reply arrives, the row stays.
        adapter.deleteListener = { item, _ ->
            showOptionsDialog(context!!, "确定删除该地址?", onPositive = {
                RepositoryHolder.getRepository2().userAddressDelete(UserAddressDeleteReq(item.id ?: "")).subscribe(bindUntilDestroyView(), object : CallbackObserver<BaseResp>() {
                    override fun onNext(t: BaseResp) {
                        super.onNext(t)
                        // The row is removed only after the server reports the delete, by the
                        // address itself, since rows may have moved since the delete was requested.
                        adapter.remove(item)
                    }
                })
            })
        }

        val dividerColor = context!!.resources.getColor(R.color.divder_f2)
        val dividerHeight = context!!.resources.getDimensionPixelSize(R.dimen.y1)
        
        val decoration = DividerDecoration(dividerColor, dividerHeight)
        recycler.setLayoutManager(LinearLayoutManager(context!!))
        recycler.addItemDecoration(decoration)
        recycler.setAdapterWithProgress(adapter)

        if (onAddressSelected != null) {
            // The row is looked up by the clicked position. After the callback runs, popChild
            // closes this screen.
            adapter.setOnItemClickListener { parent, view, position, id ->
                val address = adapter.getItem(position)
                onAddressSelected?.invoke(address)
                popChild()
            }
        }
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        // Runs after onViewCreated, so the adapter is already initialized here.
        loadAddresses()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadAddresses() {
        RepositoryHolder.getRepository2().userAddressList().subscribe(bindUntilDestroyView(), object : CallbackObserver<AddressListResp>() {
            override fun onNext(t: AddressListResp) {
                super.onNext(t)

                // Clearing before adding makes each load replace the whole list, discarding any
                // local edits. On error, the recycler shows its error state instead.
                adapter.clear()
                adapter.addAll(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                recycler.showError()
            }
        })
    }

    fun openAddAddress() {
        val fragment = BuyerAddressEditFragment()
        fragment.addSuccessListener = {
            // Only one address can be the default: demote the previous one
            if (it.isDefault == "Y"){
                adapter.allData.let {
                    var defaultIndex = it.indexOfFirst { it.isDefault == "Y" }
                    if (defaultIndex != -1) {
                        it[defaultIndex].isDefault = "N"
                        adapter.notifyItemChanged(defaultIndex)
                    }
                }
            }
            adapter.insert(it, 0)
        }
        startFragment(fragment)
    }

    fun openEditAddress(data: Address) {
        val fragment = BuyerAddressEditFragment()
        fragment.address = data
        fragment.editSuccessListener = { address ->
            adapter.allData.let {
                // Rows are matched by id and their fields are copied in place, so the adapter
                // keeps the same objects. The loop visits every row, so rows sharing an id are all
                // updated.
                for ((index, item) in it.withIndex()) {
                    if (item.id == address.id) {
                        item.userId = address.userId
                        item.name = address.name
                        item.phone = address.phone
                        item.province = address.province
                        item.city = address.city
                        item.county = address.county
                        item.addressDetail = address.addressDetail
                        item.isDefault = address.isDefault
                        // Only one address can be the default: demote the previous one
                        if (address.isDefault == "Y") {
                            // The edited row was already set to "Y" above, so the identity check
                            // skips it and finds the previously default row. Example: [A(Y), B(N)]
                            // with B edited to default gives [A(N), B(Y)], and rows 0 and 1 are
                            // refreshed.
                            val defaultIndex = it.indexOfFirst { other -> other !== item && other.isDefault == "Y" }
                            if (defaultIndex != -1 && defaultIndex != index) {
                                it[defaultIndex].isDefault = "N"
                                adapter.notifyItemChanged(defaultIndex)
                            }
                        }
                        // Refreshes the edited row whether or not its default flag changed.
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }
        startFragment(fragment)
    }
}
