package com.telvilia.commonlib.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.RawRes

/**
 * Builds the app's dialogs; the caller shows them. Each button hands its dialog to its listener.
 */
object PopCornPopupDialog {
    fun showAlertDialog(activity: Activity, title: String, message: String, listener: OnPopupDialogListener): AlertDialog {
        return builder(activity, title, message, listener).create()
    }

    fun showConfirmDialog(
        activity: Activity,
        title: String,
        message: String,
        listener: OnPopupDialogListener,
        cancelListener: OnPopupDialogListener
    ): AlertDialog {
        return builder(activity, title, message, listener)
            .setNegativeButton("취소") { dialog, _ -> cancelListener.onClick(dialog as AlertDialog) }
            .create()
    }

    /** Shows the image in the raw resource while a page loads; it can't be cancelled by the user. */
    fun showProgressDialog(activity: Activity, @RawRes rawRes: Int): AlertDialog {
        val image = ImageView(activity)
        image.setImageDrawable(Drawable.createFromStream(activity.resources.openRawResource(rawRes), null))
        return AlertDialog.Builder(activity)
            .setView(image)
            .setCancelable(false)
            .create()
    }

    private fun builder(activity: Activity, title: String, message: String, listener: OnPopupDialogListener): AlertDialog.Builder {
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("확인") { dialog, _ -> listener.onClick(dialog as AlertDialog) }
    }
}
