package com.jallalor.arch.framework.activity

/**
 * MvxActivity 的直接父类
 */
abstract class SkinSupportFixActivity : SkinSupportActivity()
