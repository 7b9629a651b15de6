/*
 * Builds a StyleConfig via the given block and assigns it to the fragment.
 */
package com.jallalor.arch.framework.fragment

fun StyleFragment.configureStyle(init: StyleConfig.() -> Unit) {
    StyleConfig().apply {
        init.invoke(this)
        this@configureStyle.styleConfig = this
    }
}
