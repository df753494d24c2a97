/*
 * Maps a WebView URL to one of the PopCornConstants.PopCornPage sections by prefix, and wraps a
 * confirm dialog helper. getCurrentPopcornPage returns the page, and setUrlLoading returns that
 * page's resolved color. Both check STORY, PRESS, PLAY and CITIZEN in that order and fall back to
 * HOME.
 */
package com.bridetec.popcornplanet.view.web.model

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

import com.bridetec.popcornplanet.common.PopCornConstants
import com.telvilia.commonlib.ui.dialog.OnPopupDialogListener
import com.telvilia.commonlib.ui.dialog.PopCornPopupDialog

class WebViewUtilModel {
    /**
     * Delegates to PopCornPopupDialog.showConfirmDialog and returns the AlertDialog it gives back,
     * so the caller keeps a handle to the dialog.
     */
    fun showCustomDialog(
        activity: Activity,
        title: String,
        message: String,
        listener: OnPopupDialogListener,
        cancelListener: OnPopupDialogListener
    ): AlertDialog {
        return PopCornPopupDialog.showConfirmDialog(
            activity,
            title,
            message,
            listener,
            cancelListener
        )
    }

    /**
     * Branches are tried in order and the first matching prefix wins. A null url makes each safe
     * call compare null with true, which is false, so it ends at HOME.
     */
    fun getCurrentPopcornPage(url: String?): PopCornConstants.PopCornPage{
        return when {
            url?.startsWith(PopCornConstants.PopCornPage.STORY.url) == true -> {
                PopCornConstants.PopCornPage.STORY
            }
            url?.startsWith(PopCornConstants.PopCornPage.PRESS.url) == true -> {
                PopCornConstants.PopCornPage.PRESS
            }
            url?.startsWith(PopCornConstants.PopCornPage.PLAY.url) == true -> {
                PopCornConstants.PopCornPage.PLAY
            }
            url?.startsWith(PopCornConstants.PopCornPage.CITIZEN.url) == true -> {
                PopCornConstants.PopCornPage.CITIZEN
            }
            else -> {
                PopCornConstants.PopCornPage.HOME
            }
        }
    }

    /**
     * This must keep the same branch order as getCurrentPopcornPage, or the color could belong to
     * a different page than the one chosen there. Each color is a resource id resolved through
     * context.getColor.
     */
    fun setUrlLoading(context: Context, url: String?): Int{
        return when {
            url?.startsWith(PopCornConstants.PopCornPage.STORY.url) == true -> {
                context.getColor(PopCornConstants.PopCornPage.STORY.color)
            }
            url?.startsWith(PopCornConstants.PopCornPage.PRESS.url) == true -> {
                context.getColor(PopCornConstants.PopCornPage.PRESS.color)
            }
            url?.startsWith(PopCornConstants.PopCornPage.PLAY.url) == true -> {
                context.getColor(PopCornConstants.PopCornPage.PLAY.color)
            }
            url?.startsWith(PopCornConstants.PopCornPage.CITIZEN.url) == true -> {
                context.getColor(PopCornConstants.PopCornPage.CITIZEN.color)
            }
            else -> {
                context.getColor(PopCornConstants.PopCornPage.HOME.color)
            }
        }
    }
}
