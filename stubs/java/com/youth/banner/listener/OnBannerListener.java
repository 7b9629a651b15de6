// Stand-in for the youth banner library (com.youth.banner), which no registry serves: the click
// listener, told the 0-based image index.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
