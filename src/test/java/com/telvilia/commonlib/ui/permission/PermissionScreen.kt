package com.telvilia.commonlib.ui.permission

import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Opens the PermissionActivity that [from] started, answers its request as the user would (granting
 * [granted], refusing the rest) and gives the permissions it asked for.
 */
fun answerPermissions(from: Activity, granted: List<String>): List<String> {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(PermissionActivity::class.java.name, intent.component!!.className)
    val screen = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()
    val asked = shadowOf(screen).lastRequestedPermission
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted.toTypedArray())
    val results = asked.requestedPermissions.map {
        if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    }
    screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results.toIntArray())
    assertTrue(screen.isFinishing)
    return asked.requestedPermissions.toList()
}

/** A listener that keeps each answer it gets. */
class RecordingListener : OnPermissionListener {
    val answers = mutableListOf<List<PermissionCheck>?>()
    override fun onSuccessAllow() { answers.add(null) }
    override fun onFailDenied(permissionChecks: List<PermissionCheck>) { answers.add(permissionChecks) }
}
