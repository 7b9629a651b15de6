/*
 * Asks, in one system request, for every dangerous permission the manifest requests but the app
 * does not yet hold. The callback is kept in a shared field, and the activity must forward
 * onRequestPermissionsResult here for it to run. The field is cleared before the callback is
 * called, so each answer is delivered once. A second request made before an answer replaces the
 * pending callback.
 */
package com.jallalor.arch.common.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * 运行时权限申请：申请清单中声明的、尚未授予的危险权限。
 */
object PermissionUtils {

    private const val REQUEST_CODE = 0x5e

    interface PermissionCallback {
        /**
         * all is true when every permission is granted; deniedPermissions holds the denied ones.
         */
        fun onResult(all: Boolean, deniedPermissions: MutableList<String>?)
    }

    private var callback: PermissionCallback? = null

    /**
     * With nothing left to ask, the callback runs at once; otherwise once the activity forwards the
     * answer to onRequestPermissionsResult.
     */
    fun requestPermissions(activity: Activity, callback: PermissionCallback) {
        val packageManager = activity.packageManager
        // requestedPermissions is null when the manifest declares none, which is why orEmpty
        // follows.
        val declared = packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        val missing = declared.orEmpty().filter {
            isDangerous(packageManager, it) && ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onResult(true, null)
            return
        }
        this.callback = callback
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        // A permission with no grant result at its index counts as denied.
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }.toMutableList()
        val pending = callback
        callback = null
        pending?.onResult(denied.isEmpty(), denied)
    }

    private fun isDangerous(packageManager: PackageManager, permission: String): Boolean = try {
        // Masking with PROTECTION_MASK_BASE drops the flag bits, so only the base level is
        // compared; a permission unknown to the system counts as not dangerous.
        packageManager.getPermissionInfo(permission, 0).protectionLevel and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
