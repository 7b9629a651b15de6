// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which no registry serves: a time picker of
// up to six wheels (year, month, day, hours, minutes, seconds) under a bar with cancel, title and submit.
// It lies over the bottom of the activity's window on a dimmed backdrop (or in a dialog); submit hands the
// chosen time, kept within the range, to the OnTimeSelectListener. Cancel and submit show the library's
// words where their texts are empty; the back key closes the picker, as cancel does.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * Builds the whole view tree once in the constructor. Each wheel starts from date, or from now
 * when date is null, and the month wheel runs from 1 to 12. show attaches that same tree, and
 * returnData reads the wheels back. Unlike the library, whose wheels are its own WheelView, this
 * stub uses Android's NumberPicker.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final PickerOptions mPickerOptions;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private Dialog mDialog;
    private View clickView;

    public TimePickerView(PickerOptions pickerOptions) {
        mPickerOptions = pickerOptions;
        Context context = pickerOptions.context;
        float dp = context.getResources().getDisplayMetrics().density;

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(pickerOptions.bgColorWheel);
        contentContainer.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(pickerOptions.bgColorTitle);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView btnCancel = button(TextUtils.isEmpty(pickerOptions.textContentCancel) ? "取消" : pickerOptions.textContentCancel,
                pickerOptions.textColorCancel, pickerOptions.textSizeSubmitCancel, dp);
        btnCancel.setId(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> dismiss());
        TextView tvTitle = button(pickerOptions.textContentTitle, pickerOptions.textColorTitle, pickerOptions.textSizeTitle, dp);
        tvTitle.setGravity(Gravity.CENTER);
        TextView btnSubmit = button(TextUtils.isEmpty(pickerOptions.textContentConfirm) ? "确定" : pickerOptions.textContentConfirm,
                pickerOptions.textColorConfirm, pickerOptions.textSizeSubmitCancel, dp);
        btnSubmit.setId(R.id.btnSubmit);
        btnSubmit.setOnClickListener(v -> returnData());
        bar.addView(btnCancel);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnSubmit);
        contentContainer.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * dp)));

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            final String label = pickerOptions.labels[i];
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // NumberPicker accepts a text size only from API 29, so on older devices this stub
            // ignores the content text size. The library's wheels apply it on every version.
            if (Build.VERSION.SDK_INT >= 29) wheels[i].setTextSize(pickerOptions.textSizeContent * context.getResources().getDisplayMetrics().scaledDensity);
            if (!pickerOptions.isCenterLabel) wheels[i].setFormatter(value -> value + label);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> updateDays());
            int visibility = pickerOptions.type[i] ? View.VISIBLE : View.GONE;
            wheels[i].setVisibility(visibility);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (pickerOptions.isCenterLabel && !TextUtils.isEmpty(label)) {
                TextView tvLabel = button(label, 0xff333333, pickerOptions.textSizeContent, 0);
                tvLabel.setVisibility(visibility);
                row.addView(tvLabel);
            }
        }
        contentContainer.addView(row);

        Calendar date = pickerOptions.date != null ? pickerOptions.date : Calendar.getInstance();
        setRange(0, pickerOptions.startDate != null ? pickerOptions.startDate.get(Calendar.YEAR) : 1900,
                pickerOptions.endDate != null ? pickerOptions.endDate.get(Calendar.YEAR) : 2100);
        setRange(1, 1, 12);
        setRange(3, 0, 23);
        setRange(4, 0, 59);
        setRange(5, 0, 59);
        for (int i = 0; i < 6; i++) wheels[i].setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
        updateDays();
        wheels[2].setValue(date.get(Calendar.DAY_OF_MONTH));

        rootView = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (mPickerOptions.isDialog || event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
                if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
                return true;
            }
        };
        if (!pickerOptions.isDialog) {
            rootView.setBackgroundColor(0x60000000);
            rootView.setOnClickListener(v -> {
                if (mPickerOptions.cancelable) dismiss();
            });
            rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            rootView.setFocusableInTouchMode(true);
        } else {
            rootView.addView(contentContainer);
        }
    }

    private TextView button(String text, int color, int textSize, float dp) {
        TextView view = new TextView(mPickerOptions.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(textSize);
        view.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        return view;
    }

    private void setRange(int wheel, int min, int max) {
        wheels[wheel].setMinValue(min);
        wheels[wheel].setMaxValue(max);
        wheels[wheel].setWrapSelectorWheel(mPickerOptions.cyclic);
    }

    /** The day wheel holds as many days as the chosen month has. */
    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        setRange(2, 1, month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Shows the picker; v is handed back to onTimeSelect. */
    public void show(View v) {
        clickView = v;
        if (isShowing()) return;
        if (mPickerOptions.isDialog) {
            mDialog = new Dialog(mPickerOptions.context);
            mDialog.setCancelable(mPickerOptions.cancelable);
            mDialog.setContentView(rootView);
            mDialog.show();
        } else {
            ((ViewGroup) ((Activity) mPickerOptions.context).getWindow().getDecorView()).addView(rootView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.requestFocus();
        }
    }

    private boolean isShowing() {
        return mPickerOptions.isDialog ? mDialog != null && mDialog.isShowing() : rootView.getParent() != null;
    }

    /**
     * The picker goes away at once, with none of the library's slide-out animation.
     */
    private void dismiss() {
        if (mDialog != null) mDialog.dismiss();
        if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    /** Hands the wheels' time, moved into the range, to the listener and closes the picker. */
    private void returnData() {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        for (int i = 0; i < 6; i++) chosen.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
        // The range is enforced only here, by replacing an out-of-range pick with a copy of the
        // bound. The library instead limits which values the wheels offer, so a time outside the
        // range cannot be scrolled to.
        if (mPickerOptions.startDate != null && chosen.before(mPickerOptions.startDate)) chosen = (Calendar) mPickerOptions.startDate.clone();
        if (mPickerOptions.endDate != null && chosen.after(mPickerOptions.endDate)) chosen = (Calendar) mPickerOptions.endDate.clone();
        dismiss();
        if (mPickerOptions.timeSelectListener != null) mPickerOptions.timeSelectListener.onTimeSelect(chosen.getTime(), clickView);
    }
}
