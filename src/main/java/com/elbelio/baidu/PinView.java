/*
 * Center pin graphic whose head icon animates up and down with a matching high or low shadow
 * image. It shows a lifted pin while the map is being dragged.
 */
package com.elbelio.baidu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PinView extends RelativeLayout {

    private ImageView endIcon;
    private ImageView shadowIcon;

    public PinView(Context context) {
        super(context);
        init(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_pin, this);
        endIcon = (ImageView) findViewById(R.id.id_icon_end);
        shadowIcon = (ImageView) findViewById(R.id.id_icon_shadow);
    }

    /**
     * Moves the head 65 px up over 100 ms and switches to the high shadow; the animation always
     * starts from 0.
     */
    public void raise() {
        shadowIcon.setImageResource(R.drawable.shadow_high);
        ObjectAnimator.ofFloat(endIcon, "translationY", 0, -65).setDuration(100).start();

    }

    /**
     * Reverses raise. It always starts at -65 px, so calling it without a prior raise makes the
     * head jump up before falling.
     */
    public void drop() {
        shadowIcon.setImageResource(R.drawable.shadow_low);
        ObjectAnimator.ofFloat(endIcon, "translationY", -65, 0).setDuration(100).start();
    }
}
