/*
 * Pairs a permission name with whether it was granted when rechecked.
 */
package com.telvilia.commonlib.ui.permission

data class PermissionCheck(val permission: String, val isAllow: Boolean)
