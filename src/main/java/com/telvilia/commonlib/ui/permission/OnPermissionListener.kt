/*
 * Callback pair through which PermissionActivity reports whether a permission request succeeded.
 */
package com.telvilia.commonlib.ui.permission

interface OnPermissionListener {
    fun onSuccessAllow()
    fun onFailDenied(permissionChecks: List<PermissionCheck>)
}
