package com.jallalor.arch.framework.activity

import me.yokeyword.fragmentation.SupportActivity

/**
 * 支持 Fragment 栈管理（Fragmentation）的 Activity 基类
 */
abstract class SkinSupportActivity : SupportActivity()
