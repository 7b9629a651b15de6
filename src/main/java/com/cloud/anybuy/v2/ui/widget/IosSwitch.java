/*
 * Checkable button drawn by swapping two background images for on and off. It registers itself as
 * the real checked-change listener, so the image always follows the state, and then forwards each
 * change to whatever listener the caller set.
 */
package com.cloud.anybuy.v2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.cloud.anybuy.R;

/**
 * 模仿ios的开关
 *
 */
public class IosSwitch extends CompoundButton implements CompoundButton.OnCheckedChangeListener {

    private CompoundButton.OnCheckedChangeListener userListener;//对外部提供的listener

    public IosSwitch(Context context) {
        super(context);
        init(context);
    }

    public IosSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IosSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The state becomes checked before this object listens, so no callback fires here and the
        // first background has to be set by hand.
        setChecked(true);
        updateBackground(true);
        super.setOnCheckedChangeListener(this);
        setClickable(true);
    }

    //重写setOnCheckedChangeListener，而且不调用super的，这样就是传入我自己的监听器，而调用时调用userListener就行
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener is only stored and not passed to super, so the internal listener registered
        // in init stays in place.
        this.userListener = listener;
    }

    public OnCheckedChangeListener getOnCheckedChangeListener() {
        return userListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateBackground(isChecked);
        if (userListener != null) userListener.onCheckedChanged(buttonView, isChecked);

    }


    private void updateBackground(boolean isChecked) {
        if(isChecked){
            setBackgroundResource(R.mipmap.open);
        }else{
            setBackgroundResource(R.mipmap.close);
        }
    }
}
