package com.jallalor.swipelayout.interfaces;

import android.view.View;

/**
 * Binds a row view to a data position so that its swipe state follows the data.
 */
public interface SwipeItemManagerInterface {
  /**
   * bind the position such as data position with the swipe layout.
   */
  void fillValues(View convertView, int position);

}
