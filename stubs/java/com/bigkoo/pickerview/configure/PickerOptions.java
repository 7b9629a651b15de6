// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which no registry serves: the settings a
// TimePickerBuilder gathers for the TimePickerView it builds.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    /** year, month, day, hours, minutes, seconds shown */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date, startDate, endDate;
    public String[] labels = {"", "", "", "", "", ""};
    public boolean isCenterLabel = true, cyclic, cancelable = true, isDialog;
    public String textContentConfirm = "", textContentCancel = "", textContentTitle = "";
    public int textSizeContent = 18, textSizeTitle = 18, textSizeSubmitCancel = 17;
    public int textColorConfirm = 0xff057dff, textColorCancel = 0xff057dff, textColorTitle = 0xff000000;
    public int bgColorTitle = 0xfff5f5f5, bgColorWheel = 0xffffffff;
}
