/*
 * Starts a file download through the system DownloadManager, using the values a WebView download
 * request supplies. startDownload derives a file name from the Content-Disposition value, then
 * builds a request saved under the public Downloads directory and enqueues it, keeping the
 * returned id in downloadId. Before enqueueing, it registers a receiver on the activity for
 * ACTION_DOWNLOAD_COMPLETE that queries the finished download matching that id. downloadId and
 * downloadReceiver are shared object state, so each call replaces the previous values.
 */
package com.telvilia.commonlib

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.webkit.MimeTypeMap

import androidx.appcompat.app.AppCompatActivity

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object DownloadUtil {
    /**
     * Holds the id of the last enqueued download; completion broadcasts for any other id are
     * ignored.
     */
    var downloadId: Long = 0L
    var downloadReceiver: BroadcastReceiver? = null

    @Throws(UnsupportedEncodingException::class)
    fun startDownload(activity: AppCompatActivity, url:String, userAgent:String,
                      contentDisposition:String, mimetype:String,
                      contentLength:Long) {

        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val encoding = "UTF-8"
        // Percent escapes are decoded first, so a%20b.pdf becomes "a b.pdf"; URLDecoder also turns
        // '+' into a space.
        val decodeContentDisposition = URLDecoder.decode(contentDisposition, encoding)
        // Only this exact prefix text is removed. For example, attachment; filename="report.pdf";
        // leaves "report.pdf"; and the trailing semicolon and quote stripping below then gives
        // report.pdf.
        var fileName = decodeContentDisposition.replace("attachment; filename=", "")

        var mimeType = mimetype

        if (!TextUtils.isEmpty(fileName)) {
            val extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimetype)
            // A mimetype that is no known extension keeps its own value.
            mimeType = extension ?: mimetype
            if (fileName.endsWith(";")) {
                fileName = fileName.substring(0, fileName.length - 1)
            }
            if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
                fileName = fileName.substring(1, fileName.length - 1)
            }
        }
        // Keeps only the text after the last slash or backslash, so ../x/a.pdf becomes a.pdf; a
        // bare . or .. becomes empty.
        fileName = baseFileName(fileName)

        val request = DownloadManager.Request(Uri.parse(url))

        request.setMimeType(mimeType)
        request.addRequestHeader("User-Agent",userAgent)
        request.setDescription("Downloading File")
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        request.setTitle(fileName)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            request.setRequiresCharging(false)
        }

        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

        // The receiver is registered before enqueue so it is already listening for the completion
        // broadcast; downloadId is assigned right after, and onReceive compares against it.
        registerDownloadReceiver(downloadManager, activity)
        downloadId = downloadManager.enqueue(request)
    }

    private fun baseFileName(name: String): String {
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return if (base == "." || base == "..") "" else base
    }

    private fun registerDownloadReceiver(
        downloadManager: DownloadManager,
        activity: AppCompatActivity
    ) {
        downloadReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A missing intent or a missing extra gives -1L as the reference id.
                val referenceId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L
                when (intent?.action) {
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                        if (this@DownloadUtil.downloadId == referenceId) {
                            val query = DownloadManager.Query()
                            query.setFilterById(referenceId)
                            val cursor = downloadManager.query(query)
                            if (cursor.moveToFirst()) {
                                val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                                cursor.getInt(columnIndex)
                            }
                            cursor.close()
                        }
                    }
                }
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        activity.registerReceiver(downloadReceiver, intentFilter)
    }

    fun unRegisterDownloadReceiver(activity: AppCompatActivity) {
        // Does nothing if no receiver was ever registered; the field still holds the receiver
        // after it is unregistered.
        downloadReceiver?.let { activity.unregisterReceiver(it) }
    }
}
