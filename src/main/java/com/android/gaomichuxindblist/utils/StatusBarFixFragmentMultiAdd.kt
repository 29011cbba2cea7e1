/*
 * Pushes a view's content below the status bar by setting its top padding to the status bar
 * height, with two different gates for when that applies. Both methods return early below KitKat.
 */
package com.android.gaomichuxindblist.utils

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.view.View
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * 在部分系统（魅族、小米或指定版本以上）上给视图设置状态栏高度的顶部 Padding。
 */
object StatusBarFixFragmentMultiAdd {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun requestApplyViewPadding(context: Context, view: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        // On API 19 alone, padding is applied only on Flyme or MIUI. From API 20 on, it is always
        // applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && !QMUIDeviceHelper.isFlyme() && !QMUIDeviceHelper.isMIUI()) {
            return
        }
        // Also resets the left, right and bottom padding to 0.
        view.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(context), 0, 0)//顶部 Padding 设为状态栏高度
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun requestApplyViewPadding6(context: Context, view: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        // Unlike the first method, other systems on API 20 to 22 get no padding. Flyme, MIUI, or
        // API 23 and up do.
        if (QMUIDeviceHelper.isFlyme() || QMUIDeviceHelper.isMIUI() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(context), 0, 0)
        }
    }
}
