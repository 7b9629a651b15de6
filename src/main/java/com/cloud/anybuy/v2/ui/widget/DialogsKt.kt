/*
 * Builds and shows the app's dialogs: a tip dialog, a two-button message dialog, a wheel option
 * picker, area and car-type bottom sheets, a service checklist, a payment chooser and a date-time
 * picker. Each function inflates a layout or creates a picker view, wires the buttons, shows the
 * dialog and, except the last two, returns it so the caller can dismiss it later. Confirm and
 * cancel buttons dismiss the dialog before running the caller's callback. No state is shared
 * between calls; every call builds a fresh view and dialog.
 */
package com.cloud.anybuy.v2.ui.widget

import com.jallalor.arch.common.extensions.showToast
import com.jallalor.arch.common.extensions.getColor2
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.support.annotation.DrawableRes
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.event.ServiceItem
import com.cloud.anybuy.v2.repository.api.CarType
import com.cloud.anybuy.v2.repository.api.City
import com.cloud.anybuy.v2.repository.api.County
import com.cloud.anybuy.v2.repository.api.Provice
import com.cloud.anybuy.v2.ui.business.ServiceItemAdapter
import com.zyyoona7.wheel.WheelView
import kotlinx.android.synthetic.main.buyer_pay.view.*
import kotlinx.android.synthetic.main.view_dialog_options.view.*
import kotlinx.android.synthetic.main.view_dialog_tip.view.*
import kotlinx.android.synthetic.main.view_option_picker.view.*
import kotlinx.android.synthetic.main.view_service_options.view.*
import java.util.Calendar
import java.util.Date

/**
 * 提示对话框
 */
fun showTipDialog(context: Context,
                  @DrawableRes iconResId: Int? = null,
                  message: String,
                  yesButtonText: String? = "",
                  cancelable: Boolean = true,
                  onOk: (() -> Unit)? = null): Dialog {
    val builder = AlertDialog.Builder(context)
    val view = View.inflate(context, R.layout.view_dialog_tip, null)
    builder.setView(view)
    builder.setCancelable(cancelable)
    // The dialog is created before the listeners are set because the click lambdas capture it in
    // order to dismiss it.
    val dialog = builder.create()

    if (cancelable) {
        view.ivTipClose.visibility = View.VISIBLE
        view.ivTipClose.setOnClickListener { dialog.dismiss() }
    } else {
        // INVISIBLE keeps the close icon's layout space. With setCancelable(false), back presses
        // and outside touches also leave the dialog open, so only the OK button closes it.
        view.ivTipClose.visibility = View.INVISIBLE
    }

    view.btTipOk.setOnClickListener {
        // The dialog is dismissed first and onOk then runs null-safely, so the button still closes
        // the dialog when no callback is given.
        dialog.dismiss()
        onOk?.invoke()
    }
    iconResId?.let {
        view.ivTipIcon.visibility = View.VISIBLE
        view.ivTipIcon.setImageResource(it)
    } ?: run {
        // When iconResId is null the icon becomes GONE and takes no space in the layout.
        view.ivTipIcon.visibility = View.GONE
    }
    view.tvTipMessage.text = message
    view.btTipOk.text = yesButtonText
    dialog.show()

    return dialog
}

/**
 * 选项对话框
 */
fun showOptionsDialog(context: Context,
                      message: CharSequence,
                      positiveButtonText: String? = "",
                      negativeButtonText: String? = "",
                      cancelable: Boolean = true,
                      onPositive: (() -> Unit)? = null,
                      onNegative: (() -> Unit)? = null): Dialog {
    val builder = AlertDialog.Builder(context)
    val view = View.inflate(context, R.layout.view_dialog_options, null)
    builder.setView(view)
    builder.setCancelable(cancelable)

    val dialog = builder.create()
    view.btPositive.setOnClickListener {
        dialog.dismiss()
        onPositive?.invoke()
    }

    view.btNegative.setOnClickListener {
        dialog.dismiss()
        onNegative?.invoke()
    }
    // LinkMovementMethod makes clickable spans in a CharSequence message respond to taps. Text
    // without spans shows as usual.
    view.tvMessage.movementMethod = LinkMovementMethod()
    view.tvMessage.text = message
    view.btPositive.text = positiveButtonText
    view.btNegative.text = negativeButtonText
    dialog.show()

    return dialog
}

/**
 * 选项选择对话框
 */
fun <T> showOptionPicker(context: Context,
                         data: List<T>,
                         selected: T?,
                         onSelected: ((T, Int) -> Unit)?): BottomSheetDialog {
    val view = LayoutInflater.from(context).inflate(R.layout.view_option_picker, null, false)

    // The cast types the wheel with the caller's item type, so selectedItemData comes back as T
    // for onSelected.
    val wheelView = view.wheelview as WheelView<T>
    wheelView.setData(data)
    wheelView.setSoundEffectResource(R.raw.link)
    wheelView.isSoundEffect = true
    selected?.let {
        // indexOf matches by equals. For example, with data [A, B, C] and selected B, position 1
        // is selected. A value not in the list gives -1, and the wheel keeps its default position.
        val position = data.indexOf(it)
        if (position != -1) {
            wheelView.selectedItemPosition = position
        }
    }
    val dialog = BottomSheetDialog(context)
    dialog.setContentView(view)
    dialog.show()

    view.tvPositive.setOnClickListener {
        dialog.dismiss()
        // The item and index are read from the wheel at tap time, so they reflect the last scroll
        // position.
        onSelected?.invoke(wheelView.selectedItemData, wheelView.selectedItemPosition)
    }

    view.tvCancel.setOnClickListener {
        dialog.dismiss()
    }

    return dialog
}

/**
 * 地区选择器
 */
fun showAreaPicker(context: Context, onSelected: ((Provice, City, County) -> Unit)?): BottomSheetDialog {
    val view = AreaPickerView(context)
    // The picker view handles selection itself. This function only maps its onClose to dismissing
    // the sheet and passes onSelected through unchanged.
    val dialog = FixHeightBottomSheetDialog(context)
    dialog.setContentView(view)
    dialog.show()

    view.onClose = {
        dialog.dismiss()
    }
    view.onSelected = onSelected

    return dialog
}

/**
 * 车型选择器
 */
fun showCarTypePicker(context: Context, onSelected: ((CarType) -> Unit)?): BottomSheetDialog {
    // This uses the same wiring as showAreaPicker, but with the car-type view and callback.
    val view = CarTypePickerView(context)
    val dialog = FixHeightBottomSheetDialog(context)
    dialog.setContentView(view)
    dialog.show()

    view.onClose = {
        dialog.dismiss()
    }

    view.onSelected = onSelected

    return dialog
}

/**
 * 服务选择对话框
 */
fun showServiceDialog(context: Context, items: List<ServiceItem>, onSure: ((List<ServiceItem>) -> Unit)?): Dialog {
    val builder = AlertDialog.Builder(context)
    val view = View.inflate(context, R.layout.view_service_options, null)
    builder.setView(view)
    builder.setCancelable(true)

    val adapter = ServiceItemAdapter(context)
    adapter.addAll(items)
    val recyclerView = view.recyclerService
    // The service items are laid out in a two-column grid.
    recyclerView.setLayoutManager(GridLayoutManager(context, 2))
    recyclerView.setAdapter(adapter)

    val dialog = builder.create()

    view.btServiceSure.setOnClickListener {
        dialog.dismiss()
        // The list passed to onSure is taken from the adapter when Sure is tapped, so it holds the
        // checks made while the dialog was open.
        onSure?.invoke(adapter.getCheckedItems())
    }

    view.btServiceCancel.setOnClickListener {
        dialog.dismiss()
    }

    dialog.show()

    return dialog
}

fun showPayDialog(context: Context, onPay: ((payType: Int) -> Unit)?) {
    val builder = AlertDialog.Builder(context)
    val view = View.inflate(context, R.layout.buyer_pay, null)
    builder.setView(view)
    builder.setCancelable(true)

    val dialog = builder.create()

    // Tapping a row checks its box. The change listeners below then uncheck the other box, so the
    // two boxes act as a radio pair.
    view.llAlipay.setOnClickListener({
        view.cbAlipay.isChecked = true
    })

    view.llWxpay.setOnClickListener({
        view.cbWxPay.isChecked = true
    })

    // The other box is cleared only when this one becomes checked. Unchecking a box directly can
    // leave neither checked, which the -1 case below handles.
    view.cbAlipay.setOnCheckedChangeListener { buttonView, isCheck ->
        if (isCheck) {
            view.cbWxPay.isChecked = false
        }
    }

    view.cbWxPay.setOnCheckedChangeListener { buttonView, isCheck ->
        if (isCheck) {
            view.cbAlipay.isChecked = false
        }
    }

    view.btPay.setOnClickListener({

        // 2: Alipay, 1: WeChat Pay, -1: nothing selected
        val payType = if (view.cbAlipay.isChecked)
            2
        else if (view.cbWxPay.isChecked)
            1
        else
            -1

        // With no method chosen, a toast is shown and the dialog stays open without calling onPay.
        if (payType == -1) {
            showToast("请选择支付方式")
            return@setOnClickListener
        }

        dialog.dismiss()
        onPay?.invoke(payType)
    })

    // This is set after the listeners so WeChat Pay is cleared through them, which makes Alipay
    // the default choice.
    view.cbAlipay.isChecked = true

    dialog.show()
}


fun showDatePicker(context: Activity, decorView: ViewGroup, onSelected: ((date: Date) -> Unit)?) {
    val currentDate = Calendar.getInstance()
    val startCalendar = Calendar.getInstance()
    // startCalendar and currentDate are both now. The end moves to 31 December of the next year
    // and keeps the current time of day, so opening the picker in year Y allows any moment from
    // now through the end of December of Y+1.
    val endCalendar = Calendar.getInstance()
    endCalendar.set(startCalendar.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31)
    // The listener ignores the clicked view and reports only the chosen Date. isDialog(false)
    // shows the picker inside decorView rather than as a dialog.
    TimePickerBuilder(context, OnTimeSelectListener { date, _ ->
        onSelected?.invoke(date)
    })
            .setType(booleanArrayOf(true, true, true, true, true, true)) //是否显示年月日时分秒
            .setCancelText("")
            .setSubmitText("")
            .setContentTextSize(14)
            .setTitleSize(14)
            .setSubCalSize(16)
            .setTitleText("")
            .setOutSideCancelable(true)
            .isCyclic(false)
            .setTitleColor(getColor2(R.color.text_333))
            .setSubmitColor(getColor2(R.color.colorAccent))
            .setCancelColor(getColor2(R.color.text_666))
            .setTitleBgColor(getColor2(R.color.bg_white))
            .setBgColor(getColor2(R.color.bg_white))
            .setDate(currentDate)
            .setRangDate(startCalendar, endCalendar)
            .setLabel("", "", "", "", "", "")
            .isCenterLabel(false)
            .isDialog(false)
            .build().show(decorView)

}
