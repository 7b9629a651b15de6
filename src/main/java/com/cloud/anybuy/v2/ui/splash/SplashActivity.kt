/*
 * Serves as the launch screen. It asks for permissions through PermissionUtils as soon as it is
 * created, and when the callback reports back it picks the next screen from the repository state
 * and finishes itself. The system's permission answer reaches PermissionUtils through
 * onRequestPermissionsResult.
 */
package com.cloud.anybuy.v2.ui.splash

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.jallalor.arch.common.extensions.showToast
import android.content.Intent
import android.os.Bundle
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.ui.login.LoginActivity
import com.cloud.anybuy.v2.ui.main.MainActivity
import com.jallalor.arch.common.permission.PermissionUtils
import com.jallalor.arch.framework.activity.MvxActivity
import com.jallalor.arch.framework.prestenter.Presenter
import com.orhanobut.logger.Logger

class SplashActivity : MvxActivity<Presenter>() {
    override fun getLayoutResource(): Any {
        return R.layout.splash_activity_splash
    }

    /**
     * Returning null means this screen runs without a presenter, and all of its logic sits in
     * onCreate.
     */
    override fun createPresenter(): Presenter? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionUtils.requestPermissions(this, object : PermissionUtils.PermissionCallback {
            override fun onResult(all: Boolean, deniedPermissions: MutableList<String>?) {
                // Denied permissions do not stop startup. The user only sees a toast, and routing
                // continues below either way.
                if (!all) {
                    showToast("部分权限已禁用,可能会导致部分功能无法正常使用!")
                }
                Logger.d("repository.token" + RepositoryHolder.getRepository2().token + " user:" + RepositoryHolder.getRepository2().getUserDetail().value + " ")
                // Both checks must pass to skip login. For example, a stored token with a null
                // user detail value still goes to LoginActivity.
                if (RepositoryHolder.getRepository2().token.isNotEmpty() && RepositoryHolder.getRepository2().getUserDetail().value != null) {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    startActivity(intent)
                    // finish() takes the splash off the back stack, so Back from the next screen
                    // does not return here.
                    finish()
                } else {
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        })
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result of the request started in onCreate on to PermissionUtils.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
