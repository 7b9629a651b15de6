// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves: how a
// header or footer moves; Translate (it moves along with the content) is the one the app uses.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
