/*
 * Keeps a bottom sheet dialog open to the full height of its content. The view passed to either
 * setContentView is remembered, and on each start its measured height becomes the peek height
 * while the sheet is pinned to the top center of its container.
 */
package com.cloud.anybuy.v2.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class FixHeightBottomSheetDialog extends BottomSheetDialog {

        public FixHeightBottomSheetDialog(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Runs after super.onStart so the content view already sits inside the sheet container
            // whose behavior is read below.
            updatePeekHeight();
        }

        private View contentView;

        @Override
        public void setContentView(View view) {
            super.setContentView(view);
            contentView = view;
        }

        @Override
        public void setContentView(View view, ViewGroup.LayoutParams params) {
            super.setContentView(view, params);
            contentView = view;
        }

        private void updatePeekHeight() {
            if (contentView != null) {
                View parent = (View) contentView.getParent();
                BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
                // Both specs of zero mean unspecified mode, so the view reports the height it
                // wants, and that height sets how much of the collapsed sheet shows.
                contentView.measure(0,0);
                behavior.setPeekHeight(contentView.getMeasuredHeight());

                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)  parent.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                parent.setLayoutParams(layoutParams);
            }
        }
    }
