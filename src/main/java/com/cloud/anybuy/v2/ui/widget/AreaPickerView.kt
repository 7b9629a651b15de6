/*
 * Shows a three-level area chooser (province, then city, then county) in one list whose items are
 * fetched level by level from the repository's areaList call. The constructor loads provinces. A
 * province tap stores the choice, updates the breadcrumb row and loads its cities. A city tap does
 * the same and loads counties. A county tap reports all three choices through onSelected and then
 * asks the host to close. The breadcrumb labels switch back to the cached province or city list
 * without a new request. Every request's subscription goes into compositeDisposable, which is
 * cleared when the view leaves the window.
 */
package com.cloud.anybuy.v2.ui.widget

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.AreaListReq
import com.cloud.anybuy.v2.repository.api.AreaListResp
import com.cloud.anybuy.v2.repository.api.City
import com.cloud.anybuy.v2.repository.api.County
import com.cloud.anybuy.v2.repository.api.Provice
import com.cloud.anybuy.v2.repository.api.areaList
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jallalor.easyrecyclerview.decoration.DividerDecoration
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class AreaPickerView : LinearLayout {

    /**
     * Invoked with this view when the close icon is tapped and again right after a county is
     * chosen. The host decides how the picker is hidden.
     */
    var onClose: ((view: AreaPickerView) -> Unit)? = null

    /**
     * Fired on each county tap, after the county field is set, with the three choices in order.
     */
    var onSelected: ((province: Provice, city: City, county: County) -> Unit)? = null

    /**
     * Current choices, written in the item click handler before the next level is requested.
     * loadCities compares its argument against provice to drop responses for earlier taps.
     */
    var provice: Provice? = null
    var city: City? = null
    var county: County? = null

    /**
     * Last loaded province and city lists, reused by the breadcrumb taps so going back needs no
     * request. They stay null until a response arrives, and a response without data stores null.
     */
    var proviceCache: List<Provice>? = null
    var cityCache: List<City>? = null

    /**
     * Collects the subscription of every request. clear() on detach disposes them but leaves the
     * container usable, so later loads can still add to it.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * Shared by all three levels. The runtime type of an item (Provice, City or County) decides
     * what a tap on it does.
     */
    lateinit var adapter: PlaceAdapter

    /**
     * All three constructors repeat the same setup, so any change to the wiring has to be made in
     * each of them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_city, this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onClose?.invoke(this)
        }
        adapter = PlaceAdapter(context)
        findViewById<EasyRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        findViewById<EasyRecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerDecoration(
                resources.getColor(R.color.divder_e6), resources.getDimensionPixelSize(R.dimen.y1),
                resources.getDimensionPixelSize(R.dimen.x40),
                resources.getDimensionPixelSize(R.dimen.x40)
            )
        )
        findViewById<EasyRecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(view: RecyclerView?, v: RecyclerView.ViewHolder?, position: Int, id: Long) {
                // The list holds whichever level is current, so the branch is chosen by the item
                // type rather than by a separate state field.
                val data = adapter.getItem(position)
                if (data is Provice) {
                    provice = data

                    findViewById<TextView>(R.id.tvTitle).text = "请选择所属城市"
                    // The breadcrumb row appears on the first province tap. The city label stays
                    // hidden until a city is picked, and the province underline marks the city
                    // level as current.
                    findViewById<ConstraintLayout>(R.id.clSelected).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvProvince).text = data.data.areaname
                    findViewById<View>(R.id.underLineProvince).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCity).visibility = View.GONE
                    findViewById<View>(R.id.underLineCity).visibility = View.GONE
                    loadCities(data)
                } else if (data is City) {
                    city = data
                    findViewById<TextView>(R.id.tvTitle).text = "请选择所属城区"
                    findViewById<ConstraintLayout>(R.id.clSelected).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCity).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCity).text = data.data.areaname
                    // The underline moves to the city label, marking the county level as current.
                    findViewById<View>(R.id.underLineProvince).visibility = View.GONE
                    findViewById<View>(R.id.underLineCity).visibility = View.VISIBLE
                    loadCounties(data)
                } else if (data is County) {
                    county = data

                    // provice and city are set by this point. County items only enter the list
                    // through loadCounties, called from a city tap, and city items only come from
                    // loadCities, called from a province tap.
                    onSelected?.invoke(provice!!, city!!, county!!)
                    // Close is requested after the selection callback, so the host has the result
                    // before hiding the view.
                    onClose?.invoke(this@AreaPickerView)
                }
            }
        })
        // Going back to provinces uses proviceCache with no request. provice, city and county keep
        // their earlier values until later taps overwrite them.
        findViewById<TextView>(R.id.tvProvince).setOnClickListener {
            findViewById<TextView>(R.id.tvTitle).text = "请选择所属省份"
            findViewById<TextView>(R.id.tvCity).visibility = View.GONE
            findViewById<View>(R.id.underLineProvince).visibility = View.VISIBLE
            findViewById<View>(R.id.underLineCity).visibility = View.GONE
            adapter.clear()
            adapter.addAll(proviceCache)
        }
        // Shows cityCache again and drops the county items from the list. The city field keeps its
        // previous value until another city is tapped.
        findViewById<TextView>(R.id.tvCity).setOnClickListener {
            findViewById<TextView>(R.id.tvTitle).text = "请选择所属城市"
            findViewById<View>(R.id.underLineProvince).visibility = View.GONE
            findViewById<View>(R.id.underLineCity).visibility = View.VISIBLE
            adapter.clear()
            adapter.addAll(cityCache)
        }
        // The province list is requested while the view is still being built. The callbacks are
        // not needed before a tap, so a host can set them after construction.
        loadProvinces()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_city, this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onClose?.invoke(this)
        }
        adapter = PlaceAdapter(context)
        findViewById<EasyRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        findViewById<EasyRecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerDecoration(
                resources.getColor(R.color.divder_e6), resources.getDimensionPixelSize(R.dimen.y1),
                resources.getDimensionPixelSize(R.dimen.x40),
                resources.getDimensionPixelSize(R.dimen.x40)
            )
        )
        findViewById<EasyRecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(view: RecyclerView, v: RecyclerView.ViewHolder?, position: Int, id: Long) {
                val data = adapter.getItem(position)
                if (data is Provice) {
                    provice = data

                    findViewById<TextView>(R.id.tvTitle).text = "请选择所属城市"
                    findViewById<ConstraintLayout>(R.id.clSelected).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvProvince).text = data.data.areaname
                    findViewById<View>(R.id.underLineProvince).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCity).visibility = View.GONE
                    findViewById<View>(R.id.underLineCity).visibility = View.GONE
                    loadCities(data)
                } else if (data is City) {
                    city = data
                    findViewById<TextView>(R.id.tvTitle).text = "请选择所属城区"
                    findViewById<ConstraintLayout>(R.id.clSelected).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCity).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCity).text = data.data.areaname
                    findViewById<View>(R.id.underLineProvince).visibility = View.GONE
                    findViewById<View>(R.id.underLineCity).visibility = View.VISIBLE
                    loadCounties(data)
                } else if (data is County) {
                    county = data

                    onSelected?.invoke(provice!!, city!!, county!!)
                    onClose?.invoke(this@AreaPickerView)
                }
            }
        })
        findViewById<TextView>(R.id.tvProvince).setOnClickListener {
            findViewById<TextView>(R.id.tvTitle).text = "请选择所属省份"
            findViewById<TextView>(R.id.tvCity).visibility = View.GONE
            findViewById<View>(R.id.underLineProvince).visibility = View.VISIBLE
            findViewById<View>(R.id.underLineCity).visibility = View.GONE
            adapter.clear()
            adapter.addAll(proviceCache)
        }
        findViewById<TextView>(R.id.tvCity).setOnClickListener {
            findViewById<TextView>(R.id.tvTitle).text = "请选择所属城市"
            findViewById<View>(R.id.underLineProvince).visibility = View.GONE
            findViewById<View>(R.id.underLineCity).visibility = View.VISIBLE
            adapter.clear()
            adapter.addAll(cityCache)
        }
        loadProvinces()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_city, this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onClose?.invoke(this)
        }
        adapter = PlaceAdapter(context)
        findViewById<EasyRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        findViewById<EasyRecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerDecoration(
                resources.getColor(R.color.divder_e6),
                resources.getDimensionPixelSize(R.dimen.y1),
                resources.getDimensionPixelSize(R.dimen.x40),
                resources.getDimensionPixelSize(R.dimen.x40)
            )
        )
        findViewById<EasyRecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener(object : RecyclerArrayAdapter.OnItemClickListener {
            override fun onItemClick(view: RecyclerView, v: RecyclerView.ViewHolder?, position: Int, id: Long) {
                val data = adapter.getItem(position)
                if (data is Provice) {
                    provice = data

                    findViewById<TextView>(R.id.tvTitle).text = "请选择所属城市"
                    findViewById<ConstraintLayout>(R.id.clSelected).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvProvince).text = data.data.areaname
                    findViewById<View>(R.id.underLineProvince).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCity).visibility = View.GONE
                    findViewById<View>(R.id.underLineCity).visibility = View.GONE
                    loadCities(data)
                } else if (data is City) {
                    city = data
                    findViewById<TextView>(R.id.tvTitle).text = "请选择所属城区"
                    findViewById<ConstraintLayout>(R.id.clSelected).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCity).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCity).text = data.data.areaname
                    findViewById<View>(R.id.underLineProvince).visibility = View.GONE
                    findViewById<View>(R.id.underLineCity).visibility = View.VISIBLE
                    loadCounties(data)
                } else if (data is County) {
                    county = data

                    onSelected?.invoke(provice!!, city!!, county!!)
                    onClose?.invoke(this@AreaPickerView)
                }
            }
        })
        findViewById<TextView>(R.id.tvProvince).setOnClickListener {
            findViewById<TextView>(R.id.tvTitle).text = "请选择所属省份"
            findViewById<TextView>(R.id.tvCity).visibility = View.GONE
            findViewById<View>(R.id.underLineProvince).visibility = View.VISIBLE
            findViewById<View>(R.id.underLineCity).visibility = View.GONE
            adapter.clear()
            adapter.addAll(proviceCache)
        }
        findViewById<TextView>(R.id.tvCity).setOnClickListener {
            findViewById<TextView>(R.id.tvTitle).text = "请选择所属城市"
            findViewById<View>(R.id.underLineProvince).visibility = View.GONE
            findViewById<View>(R.id.underLineCity).visibility = View.VISIBLE
            adapter.clear()
            adapter.addAll(cityCache)
        }
        loadProvinces()
    }

    /**
     * Uses the fixed argument "0", where loadCities and loadCounties pass the chosen item's
     * data.id. Each returned entry is wrapped as a Provice.
     */
    fun loadProvinces() {
        RepositoryHolder.getRepository2().areaList(AreaListReq("0")).subscribe(null, object : CallbackObserver<AreaListResp>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // The disposable is added before any data arrives, so a detach during the request
                // disposes it. showProgress is called for each request ahead of its response.
                compositeDisposable.add(d)
                findViewById<EasyRecyclerView>(R.id.recyclerView).showProgress()
            }

            override fun onNext(t: AreaListResp) {
                super.onNext(t)
                // A response with null data gives a null list, and that null is stored as
                // proviceCache as well.
                val list = t.data?.map { Provice(it) }
                adapter.clear()
                adapter.addAll(list)
                proviceCache = list
            }
        })
    }

    fun loadCities(provice: Provice) {
        // Each call replaces the adapter contents. If two province taps arrive quickly, only the
        // response for the province tapped last fills the list.
        RepositoryHolder.getRepository2().areaList(AreaListReq(provice.data.id)).subscribe(null, object : CallbackObserver<AreaListResp>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                compositeDisposable.add(d)
                findViewById<EasyRecyclerView>(R.id.recyclerView).showProgress()
            }

            override fun onNext(t: AreaListResp) {
                super.onNext(t)
                // This is an identity check against the field set in the click handler before
                // loadCities ran. A response for an earlier province no longer matches and returns
                // early, leaving both the list and cityCache untouched.
                if (this@AreaPickerView.provice !== provice) return
                val list = t.data?.map { City(it) }
                adapter.clear()
                adapter.addAll(list)
                // cityCache always matches the province shown in the breadcrumb.
                cityCache = list
            }
        })
    }

    /**
     * Counties are not cached. Each city tap requests them again, and no breadcrumb label leads
     * back to the county level.
     */
    fun loadCounties(city: City) {
        RepositoryHolder.getRepository2().areaList(AreaListReq(city.data.id)).subscribe(null, object : CallbackObserver<AreaListResp>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                findViewById<EasyRecyclerView>(R.id.recyclerView).showProgress()
                compositeDisposable.add(d)
            }

            override fun onNext(t: AreaListResp) {
                super.onNext(t)
                // Clearing first means a response replaces whatever level was showing, even if the
                // user tapped a breadcrumb meanwhile.
                adapter.clear()
                val list = t.data?.map { County(it) }
                adapter.addAll(list)
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposes pending requests so no onNext touches the adapter after the view leaves the
        // window. Nothing reloads automatically if the view is attached again.
        compositeDisposable.clear()
    }
}
