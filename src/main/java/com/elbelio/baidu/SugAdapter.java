/*
 * Recycler adapter that shows PoiAddress entries as rows with a name and an optional address line,
 * highlighting a search keyword in both with the accent color. The keyword and icon flag are read
 * each time a row is bound, so a change applies to rows bound after the setter call.
 */
package com.elbelio.baidu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.arch.common.extensions.SpanExtKt;
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder;
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class SugAdapter extends RecyclerArrayAdapter<PoiAddress> {
    /**
     * Read once in the constructor from the accent color resource.
     */
    private int highlightColor;
    /**
     * Null until setKeyword is called; passed as-is to the highlight helper.
     */
    private String keyword = null;
    /**
     * Off by default, so rows hide their icon unless setShowIcon(true) is called.
     */
    private boolean showIcon = false;

    public SugAdapter(Context context) {
        super(context);
        highlightColor = context.getResources().getColor(R.color.colorAccent);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setShowIcon(boolean show) {
        showIcon = show;
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(parent);
    }

    class AddressViewHolder extends BaseViewHolder<PoiAddress> {
        private TextView nameText;
        private TextView addressText;
        private ImageView iconImage;

        public AddressViewHolder(ViewGroup parent) {
            super(parent, R.layout.recycler_address_search);
            nameText = itemView.findViewById(R.id.tvAddressName);
            addressText = itemView.findViewById(R.id.tvAddress);
            iconImage = itemView.findViewById(R.id.ivIcon);
        }

        /**
         * A null item leaves the row's views as they were from its previous binding. The address
         * line is hidden when it is empty or null, so the name is not followed by a blank line.
         */
        @Override
        public void setData(PoiAddress data) {
            super.setData(data);
            if (data != null) {
                if (showIcon) {
                    iconImage.setVisibility(View.VISIBLE);
                } else {
                    iconImage.setVisibility(View.GONE);
                }
                nameText.setText(SpanExtKt.highlight(data.getName(), keyword, highlightColor));
                if (TextUtils.isEmpty(data.getAddress())) {
                    addressText.setVisibility(View.GONE);
                } else {
                    addressText.setVisibility(View.VISIBLE);
                    addressText.setText(SpanExtKt.highlight(data.getAddress(), keyword, highlightColor));
                }

            }
        }
    }
}
