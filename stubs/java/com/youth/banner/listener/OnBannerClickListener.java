// Stand-in for the youth banner library (com.youth.banner), which no registry serves: the old click
// listener, told the pager page (real images from 1).
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
