package com.cloud.anybuy.v2.constant

/**
 * 首页模块
 * */
enum class HomeSection(val value: String) {

    /** 今日推荐*/
    Recommend("1"),

    /** 轮播 */
    Banner("2"),

    /** 今日上新*/
    TodayNew("3"),

    /**  热销商品*/
    Hot("4")

}
