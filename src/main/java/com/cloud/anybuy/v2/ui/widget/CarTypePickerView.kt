/*
 * Shows a closable list of car types that starts loading from the repository as soon as the view
 * is built. Each constructor repeats the same setup: it inflates view_cartype, wires the close
 * icon to onClose, gives the recycler a CarTypeAdapter with a divider, and calls loadCarTypes. The
 * load subscription is held in compositeDisposable, which onDetachedFromWindow clears, so a
 * response that arrives after detach no longer reaches the adapter. Callers assign onSelected and
 * onClose to receive the tapped CarType and to dismiss the view.
 */
package com.cloud.anybuy.v2.ui.widget

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.CarType
import com.cloud.anybuy.v2.repository.api.CarTypeListResp
import com.cloud.anybuy.v2.repository.api.carTypeList
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.easyrecyclerview.EasyRecyclerView
import com.jallalor.easyrecyclerview.decoration.DividerDecoration
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class CarTypePickerView : LinearLayout {
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_cartype, this)
        // The close icon only passes this view to onClose, so hiding or removing the view is up to
        // the callback.
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { onClose?.invoke(this) }
        // this.context is the View's own context, which super has already set from the nullable
        // argument.
        adapter = CarTypeAdapter(this.context)
        findViewById<EasyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            val divder = DividerDecoration(resources.getColor(R.color.divder_e6), resources.getDimensionPixelSize(R.dimen.y1), resources.getDimensionPixelSize(R.dimen.x40), resources.getDimensionPixelSize(R.dimen.x40))
            addItemDecoration(divder)
            // The this@CarTypePickerView qualifier picks this view's adapter field rather than a
            // member of the apply receiver.
            setAdapter(this@CarTypePickerView.adapter)
        }
        // The listeners are read at tap time, so they can be assigned after construction. A tap
        // passes adapter.getItem(position) to onSelected first and then calls onClose.
        adapter.setOnItemClickListener { _, _, position, _ ->
            onSelected?.invoke(adapter.getItem(position))
            onClose?.invoke(this)
        }
        // Every construction, including inflation from XML, starts a repository request right
        // away.
        loadCarTypes()
    }


    /**
     * Android's layout inflater uses this constructor when the view is declared in XML.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_cartype, this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { onClose?.invoke(this) }
        adapter = CarTypeAdapter(this.context)
        findViewById<EasyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            val divder = DividerDecoration(resources.getColor(R.color.divder_e6), resources.getDimensionPixelSize(R.dimen.y1), resources.getDimensionPixelSize(R.dimen.x40), resources.getDimensionPixelSize(R.dimen.x40))
            addItemDecoration(divder)
            setAdapter(adapter)
        }
        adapter.setOnItemClickListener { _, _, position, _ ->
            onSelected?.invoke(adapter.getItem(position))
            onClose?.invoke(this)
        }
        loadCarTypes()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_cartype, this)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { onClose?.invoke(this) }
        adapter = CarTypeAdapter(this.context)
        findViewById<EasyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            val divder = DividerDecoration(resources.getColor(R.color.divder_e6), resources.getDimensionPixelSize(R.dimen.y1), resources.getDimensionPixelSize(R.dimen.x40), resources.getDimensionPixelSize(R.dimen.x40))
            addItemDecoration(divder)
            setAdapter(adapter)
        }
        adapter.setOnItemClickListener { _, _, position, _ ->
            onSelected?.invoke(adapter.getItem(position))
            onClose?.invoke(this)
        }
        loadCarTypes()
    }

    /**
     * Kotlin runs this initializer before each secondary constructor body, so the container
     * already exists when loadCarTypes adds to it.
     */
    val compositeDisposable = CompositeDisposable()
    fun loadCarTypes() {
        // The request comes from getRepository2's carTypeList and is handed to the project's
        // subscribe extension. Each override below calls super first, so CallbackObserver keeps
        // its own handling.
        RepositoryHolder.getRepository2().carTypeList()
                .subscribe(null, object : CallbackObserver<CarTypeListResp>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Adding the Disposable here lets onDetachedFromWindow cancel a request
                        // that is still running.
                        compositeDisposable.add(d)
                        // The recycler switches to its progress state as soon as the request is
                        // subscribed.
                        findViewById<EasyRecyclerView>(R.id.recyclerView).showProgress()
                    }

                    override fun onNext(t: CarTypeListResp) {
                        super.onNext(t)
                        // This runs for every response the request emits, with clear() called before
                        // addAll(t.data) each time.
                        adapter.clear()
                        adapter.addAll(t.data)
                    }
                })
    }

    /**
     * Each constructor assigns this before the recycler or the click listener reads it. Reading it
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: CarTypeAdapter
    /**
     * Called with this view both from the close icon and after each item tap.
     */
    var onClose: ((CarTypePickerView) -> Unit)? = null
    /**
     * Gets the tapped CarType. While it is null, a tap still calls onClose.
     */
    var onSelected: ((CarType) -> Unit)? = null
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear() disposes the subscription but leaves the container usable, so a later
        // loadCarTypes call can add to it again.
        compositeDisposable.clear()
    }


}
