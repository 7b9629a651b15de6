/*
 * Shows a list of strings as a full-width dialog at the bottom of the screen and reports the
 * tapped row. The constructor stores the host activity, listener and items. onCreate inflates the
 * layout, positions the window and calls initViews, which binds DialogListAdapter to the list and
 * wires the cancel button. Tapping a row calls OnDialogItemClickListener and then dismisses. The
 * cancel button calls the optional OnCancelClickListener before dismissing, and a touch outside
 * also cancels.
 */
package com.lzy.imagepicker.helper;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.R;

import java.util.List;

public class SelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    public interface OnDialogItemClickListener {
        void onItemSelected(AdapterView<?> parent, View v, int pos, long id);
    }

    public interface OnCancelClickListener {
        void onCancelClick(View view);
    }

    private List<String> items;
    private String title;
    private Activity activity;
    private OnDialogItemClickListener listener;
    private boolean colorsLoaded = false;
    private TextView titleView;
    private Button cancelButton;
    private OnCancelClickListener cancelListener;
    private int topTextColor;
    private int bottomTextColor;

    /**
     * Caches a row's text view so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public TextView textView;
    }

    /**
     * 底部对话框样式
     *
     * @param activity
     * @param themeResId
     * @param listener
     * @param items
     */
    public SelectDialog(Activity activity, int themeResId, OnDialogItemClickListener listener,
                        List<String> items) {
        // listener must not be null, because onItemClick calls it without a check.
        super(activity, themeResId);
        // The activity supplies the display height, the layout inflater and the colour resources
        // used below.
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.view_dialog_select, null),
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the full display height pushes the window to the bottom edge, and the
        // MATCH_PARENT width makes it span the screen.
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(wl);
        // Must follow setContentView, because initViews looks up views in the inflated layout.
        initViews();


    }

    private void initViews() {
        DialogListAdapter adapter = new DialogListAdapter(items);

        // 添加项被选中的监听
        ListView listView = (ListView) this.findViewById(R.id.dialog_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        cancelButton = (Button) findViewById(R.id.mBtn_Cancel);
        titleView = (TextView) findViewById(R.id.mTv_Title);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancelClick(v);
                }
                dismiss();
            }
        });
        // A null or empty title hides the header row.
        if (TextUtils.isEmpty(title) || titleView == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // pos is the index into items. The listener is called first and the dialog closes
        // afterwards.
        listener.onItemSelected(parent, v, pos, id);
        this.dismiss();
    }

    /**
     * Adapter for the Dialog list
     */
    private class DialogListAdapter extends BaseAdapter {

        private List<String> items;
        private LayoutInflater inflater;
        /**
         * A single holder field is shared by all rows and reassigned on every getView call.
         */
        private ViewHolder holder;

        public DialogListAdapter(List<String> items) {
            this.items = items;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_dialog_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.dialog_item_bt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(items.get(position));

            // Both colours resolve to R.color.blue, so rows differ only in background.
            if (!colorsLoaded) {
                topTextColor = activity.getResources().getColor(R.color.blue);
                bottomTextColor = activity.getResources().getColor(R.color.blue);
            }
            // Backgrounds by position make the rows read as one block: a lone row gets the single
            // shape, the first the top, the last the bottom, and the others the centre. With the
            // two picker entries, the camera row gets top and the album row gets bottom.
            if (1 == items.size()) {
                holder.textView.setTextColor(topTextColor);
                holder.textView.setBackgroundResource(R.drawable.dialog_item_bg_only);
            } else if (position == 0) {
                holder.textView.setTextColor(topTextColor);
                holder.textView.setBackgroundResource(R.drawable.select_dialog_item_bg_top);
            } else if (position == items.size() - 1) {
                holder.textView.setTextColor(bottomTextColor);
                holder.textView.setBackgroundResource(R.drawable.select_dialog_item_bg_buttom);
            } else {
                holder.textView.setTextColor(bottomTextColor);
                holder.textView.setBackgroundResource(R.drawable.select_dialog_item_bg_center);
            }
            return convertView;
        }
    }
}
