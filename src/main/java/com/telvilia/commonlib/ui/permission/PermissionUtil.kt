/*
 * Declares an empty singleton object that has no members or state.
 */
package com.telvilia.commonlib.ui.permission

object PermissionUtil
