/*
 * Runs a runtime permission request in a short-lived activity with no animation and reports the
 * outcome through a listener. Callers go through the companion's startActivity, which fills the
 * shared permission list and listener before launching the activity, because onCreate reads both.
 * If an empty list is passed in, every permission the app's manifest requests is used instead.
 * onCreate either asks for the list or reports success at once when the list is empty.
 * onRequestPermissionsResult then rechecks each permission, reports success or the results for
 * each one, and finishes.
 */
package com.telvilia.commonlib.ui.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class PermissionActivity : AppCompatActivity() {

    companion object {
        /**
         * Companion state that links startActivity to the activity instance. A second
         * startActivity call replaces the list and the listener of the first one.
         */
        var mPermissions: MutableList<String> = mutableListOf()
        /**
         * Set by startActivity. onCreate shows a toast and finishes without asking for anything
         * while this is still null.
         */
        var mPermissionListener: OnPermissionListener? = null

        /**
         * 권한팝업 띄우기
         * @param activity
         * @param permissions 권한 리스트: PermissionActivity.mPermissions에 넣는다
         * @param listener
         */
        fun startActivity(activity: Activity, permissions: List<String>, listener: OnPermissionListener) {
            // Cleared first so that permissions from an earlier call don't carry over into this
            // request.
            mPermissions.clear()
            if (permissions.isEmpty()) mPermissions.addAll(getPermissionList(activity))
            else mPermissions.addAll(permissions)
            mPermissionListener = listener

            val intent = Intent(activity, PermissionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivity(intent)
        }

        /**
         * Reads the manifest's requested permissions through GET_PERMISSIONS and skips null
         * entries. Returns an empty list when the package lookup fails or nothing is declared.
         */
        private fun getPermissionList(context: Context): List<String> {
            val permissionArray = mutableListOf<String>()
            val packageManager: PackageManager = context.packageManager
            try {
                val packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                packageInfo?.requestedPermissions?.let { permissions ->
                    if (permissions.isNotEmpty()) {
                        permissions.forEach {
                            it?.let { permissionArray.add(it) }
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return permissionArray
        }
    }

    /*
    * onCreate
    * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Covers an activity launched without going through startActivity, so no listener was set.
        if (mPermissionListener == null) {
            Toast.makeText(this@PermissionActivity, "필수요소가 부족합니다.\n관리자에게 문의 하세요(is null)", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        if (mPermissions.isNotEmpty()) {
            // Request code 1000 must match the check in onRequestPermissionsResult.
            requestPermissions(mPermissions.toTypedArray(), 1000)
        } else {
            // Empty list, for example a manifest that declares no permissions: nothing to ask, so
            // this counts as allowed.
            mPermissionListener?.onSuccessAllow()
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Together with FLAG_ACTIVITY_NO_ANIMATION in startActivity, this removes the transition
        // animation.
        overridePendingTransition(0, 0)
    }

    /**
     * 권한 팝업에서 권한을 선택을 하면 호출을 받는 함수
     *
     * @param requestCode  호출을 보낸 클래스마다 정한 request code
     * @param permissions  응답을 받은 권한들
     * @param grantResults 권한의 결과
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are ignored, and the activity stays open.
        if (requestCode == 1000) {
            // 0: 허용(PERMISSION_GRANTED) / -1: 거부(PERMISSION_DENIED)
            val permissionChecks = mutableListOf<PermissionCheck>()
            // An interrupted request comes back with empty arrays and counts as refused.
            var isSuccess = permissions.isNotEmpty()
            permissions.forEach {
                // Reads each permission's current state again instead of using grantResults.
                val result: Int? = it?.let { permission ->
                    ContextCompat.checkSelfPermission(this@PermissionActivity, permission)
                }
                // Once a denial is seen the flag stays false. Example: CAMERA granted and
                // RECORD_AUDIO denied give isSuccess false and the list [(CAMERA, true),
                // (RECORD_AUDIO, false)], which goes to onFailDenied.
                if (isSuccess && result != null && result == PackageManager.PERMISSION_DENIED) isSuccess = false
                // Records every non-null permission whatever its state, so onFailDenied receives
                // the granted ones as well as the refused ones.
                it?.let { permission -> permissionChecks.add(PermissionCheck(permission, result != null && result == PackageManager.PERMISSION_GRANTED)) }
            }
            // Exactly one of the two callbacks fires, and then the activity finishes.
            if (isSuccess) mPermissionListener?.onSuccessAllow()
            else mPermissionListener?.onFailDenied(permissionChecks)
            finish()
        }
    }
}
