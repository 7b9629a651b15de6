/*
 * Builds and submits a seller's shipping order for a buyer's order. Order fields, the seller's
 * start address, the vehicle type, the chosen rider or driver and the appointment time are all
 * collected into one shared request. Whenever the start address or vehicle type changes, a Baidu
 * route search runs between sender and addressee; its distance drives the price calculation, which
 * writes the amount back into the request. On submit the request is checked, sent, and the
 * response's trade number is passed to payment.
 */
package com.cloud.anybuy.v2.ui.logistics

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.toDoubleOrZero
import com.jallalor.arch.common.extensions.toBigDecimalOrZero
import com.jallalor.arch.common.extensions.orEmpty
import com.jallalor.arch.common.extensions.formatDate
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.overlayutil.OverlayManager
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.BikingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.Address
import com.cloud.anybuy.v2.repository.api.CarType
import com.cloud.anybuy.v2.repository.api.CarTypeTab
import com.flyco.tablayout.listener.CustomTabEntity
import com.cloud.anybuy.v2.repository.api.DefaultAddress
import com.cloud.anybuy.v2.repository.api.LogisticsModel
import com.cloud.anybuy.v2.repository.api.LogisticsNewReq
import com.cloud.anybuy.v2.repository.api.LogisticsNewResp
import com.cloud.anybuy.v2.repository.api.LogisticsType
import com.cloud.anybuy.v2.repository.api.Order
import com.cloud.anybuy.v2.repository.api.carTypeList
import com.cloud.anybuy.v2.repository.api.fullAddress
import com.cloud.anybuy.v2.repository.api.isRiderType
import com.cloud.anybuy.v2.repository.api.orderLogisticsNew
import com.cloud.anybuy.v2.repository.api.userDefaultAddress
import com.cloud.anybuy.v2.event.LogisticsOrderPayEvent
import com.cloud.anybuy.v2.ui.buyer.BuyerAddressFragment
import com.cloud.anybuy.v2.ui.widget.showDatePicker
import com.cloud.anybuy.v2.util.payByTradeNumber
import com.cloud.anybuy.v2.util.subscribe
import com.jallalor.arch.common.extensions.setTextAndSelectEnd
import com.jallalor.arch.common.extensions.setThrottledClickListener
import com.jallalor.arch.framework.view.LoadingView
import com.elbelio.baidu.LocationHelper
import com.elbelio.baidu.MapHelper
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.logistics_fragment_delivery.*
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 商家发货界面
 *
 */
class DeliveryFragment : BaseFragmentV2() {

    /**
     * Must be set before the view is created, because fillRequestFromOrder reads it in
     * onViewCreated; if it is null, orderId stays null and submitOrder stops with an order error.
     */
    var order: Order? = null

    /**
     * Set to 0.0 whenever no route is available; updatePrice then yields a price of 0.
     */
    var distance = 0.0  // 起点到终点距离，单位 km
    var carType: CarType? = null
        set(value) {
            // Changing the vehicle type invalidates the earlier choice. The type string decides
            // between rider and driver, the picked person is cleared, the mode falls back to Grab
            // until someone is chosen, and the route is planned again. Setting null takes the
            // driver branch.
            field = value

            when (value?.carType) {
                "轻骑" -> {
                    request.type = LogisticsType.Rider.value
                    labelChoose.text = "选择骑手"
                }
                else -> {
                    request.type = LogisticsType.Driver.value
                    labelChoose.text = "选择司机"
                }
            }
            request.riderId = null
            request.driverId = null
            request.model = LogisticsModel.Grab.value
            etChoose.setText("")

            // Must run after request.type is written, since planRoute chooses biking or driving
            // from request.isRiderType().
            planRoute()
        }
    /**
     * Holds the route currently drawn on the map; it is removed before a new one is drawn, so only
     * the latest route stays visible.
     */
    var overlayManager: OverlayManager? = null


    /**
     * One search instance serves the fragment's whole life; planRoute replaces its listener on
     * each call and onDestroyView destroys it.
     */
    private val routeSearch = RoutePlanSearch.newInstance()

    /**
     * Filled step by step from the order, the start address, the tab selection, the pickers, the
     * price and the note field, then sent as-is by submitOrder.
     */
    val request = LogisticsNewReq()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_fragment_delivery, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBar.setTitle("发货")
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }

        // Selecting the first loaded tab goes through the carType setter, so route planning and
        // pricing start from here too.
        observeCarTypes()

        tvChargingRules.setOnClickListener { start(ChargingRuleFragment()) }

        MapHelper.removeLogo(mapView)
        MapHelper.setZoom(mapView.map, 14)

        fillRequestFromOrder()
        tvAddressStart.setOnClickListener(AddressPickListener(this))
        tvTimeAppointment.setOnClickListener(AppointmentClickListener(this, view))
        etChoose.setOnClickListener { chooseDriverOrRider() }
        btSubmit.setThrottledClickListener { submitOrder() }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // The seller's default address seeds the start point; a response without an address leaves
        // the placeholder text and a zero price.
        RepositoryHolder.getRepository2().userDefaultAddress().subscribe(bindUntilDestroyView(), object : CallbackObserver<DefaultAddress>(this) {
            override fun onNext(t: DefaultAddress) {
                super.onNext(t)
                applyStartAddress(t.address)
            }
        })
    }

    fun fillRequestFromOrder() {
        val latitude = order?.addresseeLatitude
        val longitude = order?.addresseeLongitude

        request.apply {
            orderId = order?.id
            sellerId = order?.sellerId
            userId = order?.buyerId

            addresseeName = order?.addresseeName
            addresseeAddress = order?.addresseeAddress
            addresseeLatitude = order?.addresseeLatitude
            addresseeLongitude = order?.addresseeLongitude
            addresseePhone = order?.addresseePhone

            // The default is ten minutes ahead (10 × 60 × 1000 = 600000 ms).
            appointmentTime = formatDate(System.currentTimeMillis() + 10 * 60 * 1000)  // 预约时间，默认十分钟后
        }

        tvAddressEnd.text = request.addresseeAddress
        updateAppointmentText()
    }

    fun updateAppointmentText() {
        request.appointmentTime?.let {
            tvTimeAppointment.text = "预约时间:   $it"
        } ?: run { tvTimeAppointment.text = "请选择预约时间" }
    }


    /**
     * 设置商家地址
     */
    fun applyStartAddress(address: Address?) {
        // On a real address, the sender fields are copied into the request and the route is
        // replanned. Without one, the map is centred on the cached location if there is one, and
        // the price is recomputed as 0.
        address?.run {
            val latitude = this.latitude
            val longitude = this.longitude
            request.apply {
                senderName = this@run.name
                senderAddress = address.fullAddress()
                senderPhone = this@run.phone
                senderLatitude = latitude
                senderLongitude = longitude
            }

            tvAddressStart.text = request.senderAddress
            planRoute()
        } ?: run {
            tvAddressStart.text = "请选择起点"
            LocationHelper.getCachedAddress()?.apply { MapHelper.moveTo(mapView.map, latitude, longitude) }
            distance = 0.0
            updatePrice()
        }
    }

    /**
     * The amount is cleared first, so submitOrder rejects the order while the asynchronous search
     * is running or if it returns no route lines. If any coordinate is missing, updatePrice
     * instead writes an amount of 0.0.
     */
    fun planRoute() {
        request.amount = null
        if (request.addresseeLatitude == null || request.addresseeLongitude == null
                || request.senderLatitude == null || request.senderLongitude == null) {
            distance = 0.0
            updatePrice()
            return
        }

        val departure = LatLng(request.senderLatitude.toDoubleOrZero(), request.senderLongitude.toDoubleOrZero())
        val destination = LatLng(request.addresseeLatitude.toDoubleOrZero(), request.addresseeLongitude.toDoubleOrZero())
        routeSearch.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
            override fun onGetWalkingRouteResult(result: WalkingRouteResult?) {

            }

            override fun onGetTransitRouteResult(result: TransitRouteResult?) {

            }

            override fun onGetMassTransitRouteResult(result: MassTransitRouteResult?) {

            }

            // Only the first route line is used. Its distance in metres becomes km with two
            // decimals, HALF_UP; for example 12345 m becomes 12.345 and then 12.35.
            override fun onGetDrivingRouteResult(routes: DrivingRouteResult?) {
                if (routes != null && routes.routeLines.size > 0) {
                    val route = routes.routeLines[0]
                    overlayManager?.removeFromMap()
                    overlayManager = MapHelper.showDrivingRoute(mapView.map, route)
                    distance = BigDecimal(route.distance).divide(BigDecimal(1000), 2, RoundingMode.HALF_UP).toDouble()
                    updatePrice()
                }
            }

            override fun onGetIndoorRouteResult(result: IndoorRouteResult?) {

            }

            override fun onGetBikingRouteResult(routes: BikingRouteResult?) {
                if (routes != null && routes.routeLines.size > 0) {
                    val route = routes.routeLines[0]
                    overlayManager?.removeFromMap()
                    overlayManager = MapHelper.showBikingRoute(mapView.map, route)
                    distance = BigDecimal(route.distance).divide(BigDecimal(1000), 2, RoundingMode.HALF_UP).toDouble()
                    updatePrice()
                }
            }
        })
        // Rider types get a biking route and every other type gets a driving route; the matching
        // callback above draws it and updates the price.
        if (request.isRiderType()) {
            routeSearch.bikingSearch(BikingRoutePlanOption().from(PlanNode.withLocation(departure))
                    .to(PlanNode.withLocation(destination)))
        } else {
            routeSearch.drivingSearch(DrivingRoutePlanOption().from(PlanNode.withLocation(departure))
                    .to(PlanNode.withLocation(destination)))
        }
    }

    fun observeCarTypes() {
        // The observer is tied to this fragment's lifecycle. If the list is null or empty, no tabs
        // are set and carType stays null, which keeps the price at 0.
        RepositoryHolder.getRepository2().getCarTypeList().observe(this, Observer {
            val tabs = arrayListOf<CustomTabEntity>()
            it?.forEach { carType -> tabs.add(CarTypeTab(carType)) }

            if (tabs.isNotEmpty()) {
                tabLayout.setTabData(tabs)
                tabLayout.setOnTabSelectListener(object : com.flyco.tablayout.listener.OnTabSelectListener {
                    override fun onTabReselect(position: Int) {

                    }

                    override fun onTabSelect(position: Int) {
                        val carType = (tabs.getOrNull(position) as? CarTypeTab)?.carType
                        this@DeliveryFragment.carType = carType
                    }

                })

                // The first tab counts as selected without a tap, so carType is set as soon as the
                // list arrives.
                carType = (tabs.getOrNull(0) as? CarTypeTab)?.carType
            }
        })

        // Starts the carTypeList request, bound to the view's lifetime.
        RepositoryHolder.getRepository2().carTypeList().subscribe(bindUntilDestroyView())
    }

    fun updatePrice() {
        // Going through toString keeps the two-decimal value exact, avoiding the long binary
        // expansion that BigDecimal(Double) would produce.
        val distance: BigDecimal = BigDecimal(this.distance.toString())

        var price: BigDecimal = BigDecimal(0)
        var initiateDistance: BigDecimal?
        var pricePerKm: BigDecimal?

        if (carType != null && distance > BigDecimal("0.00")) {
            val carType = carType!!
            price = carType.initiateRate.toBigDecimalOrZero()  // 起步价

            // 初始公里数, 每千米加价
            initiateDistance = carType.initiateDistance.toBigDecimalOrZero()
            pricePerKm = carType.price.toBigDecimalOrZero()
            if (distance > initiateDistance) {
                price += (distance - initiateDistance) * pricePerKm
            }
        }

        val amount = price.setScale(2, RoundingMode.HALF_UP).toDouble()
        // Written on every call, including 0.0, so the null check in submitOrder only catches a
        // route search that has not finished.
        request.amount = amount
        Logger.d("caclPrice:${carType?.carType} initiateRate:${carType?.initiateRate} initiateDistance:${carType?.initiateDistance} price:${carType?.price} distance:$distance ->$price")

        tvPrice.text = "共计金额:  ${amount}元"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        routeSearch.destroy()
    }

    fun chooseDriverOrRider() {
        val latitude = request.senderLatitude
        val longitude = request.senderLongitude
        // The pickers search near the start point, so they cannot open until sender coordinates
        // exist.
        if (latitude.isNullOrEmpty() || longitude.isNullOrEmpty()) {
            showToast("请选择发货地址")
            return
        }

        val isRider = request.isRiderType()

        if (isRider) {
            val fragment = ChooseRiderFragment()
            fragment.carTypeDm = carType?.carTypeDm
            fragment.latitude = latitude
            fragment.longitude = longitude
            // Choosing a rider clears any driver and switches the mode from Grab to Appointment;
            // the driver branch below mirrors this.
            fragment.onRiderSelected = { rider ->
                request.driverId = null
                request.riderId = rider.id
                request.model = LogisticsModel.Appointment.value
                etChoose.setTextAndSelectEnd("${rider.name} ${rider.carNumber}")
            }
            start(fragment)
        } else {
            val fragment = ChooseDriverFragment()
            fragment.carTypeDm = carType?.carTypeDm
            fragment.latitude = latitude
            fragment.longitude = longitude
            fragment.onItemSelectedListener = { driver ->
                request.driverId = driver.id
                request.riderId = null
                request.model = LogisticsModel.Appointment.value
                etChoose.setTextAndSelectEnd("${driver.name} ${driver.carNumber}")
            }
            start(fragment)
        }
    }

    /**
     * Checks run in this order and stop at the first failure with a toast. The remark is read only
     * once every check has passed.
     */
    fun submitOrder() {
        if (request.orderId == null) {
            showToast("订单信息错误")
            return
        }
        if (request.type.isNullOrEmpty()) {
            showToast("请选择车辆类型");
            return
        }
        if (request.senderAddress.isNullOrEmpty() || request.senderLatitude.isNullOrEmpty() || request.senderLongitude.isNullOrEmpty()) {
            showToast("请选择发货地址")
            return
        }
        if (request.addresseeAddress.isNullOrEmpty() || request.addresseeLatitude.isNullOrEmpty() || request.addresseeLongitude.isNullOrEmpty()) {
            showToast("收货地址错误")
            return
        }
        if (request.amount == null) {
            showToast("订单金额错误")
            return
        }
        request.remark = etNote.text.toString().trim()

        // The fragment acts as both owner and loading view of the callback.
        RepositoryHolder.getRepository2().orderLogisticsNew(request).subscribe(bindUntilDestroyView(), SubmitCallback(this, this))
    }

    class AddressPickListener(private val fragment: DeliveryFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val buyerAddressFragment = BuyerAddressFragment()
            // A picked address goes through applyStartAddress, so the route and price are redone.
            buyerAddressFragment.onAddressSelected = { address ->
                fragment.applyStartAddress(address)
            }
            fragment.start(buyerAddressFragment)
        }
    }


    class AppointmentClickListener(private val fragment: DeliveryFragment, private val anchor: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The fragment's view is the anchor and must be a ViewGroup; activity!! throws if the
            // fragment is detached when the click arrives.
            showDatePicker(fragment.activity!!, anchor as ViewGroup) {
                fragment.request.appointmentTime = formatDate(it.time)
                fragment.updateAppointmentText()
            }
        }
    }

    class SubmitCallback(private val fragment: DeliveryFragment, loadingView: LoadingView) : CallbackObserver<LogisticsNewResp>(loadingView) {
        override fun onNext(t: LogisticsNewResp) {
            super.onNext(t)
            // Inside apply, postNumber and this.id refer to the response data. Payment uses its
            // trade number, or an empty string if that is null. Only after payment succeeds does
            // the screen close and the logistics order id get broadcast. A response without data
            // only shows an error toast.
            t.data?.apply {
                fragment.payByTradeNumber(postNumber.orEmpty(), {
                    fragment.showToast("物流订单支付成功")
                    fragment.popChild()
                    EventBus.getDefault().post(LogisticsOrderPayEvent(this.id.orEmpty()))
                })
            } ?: fragment.showToast("物流订单错误")
        }
    }
}
