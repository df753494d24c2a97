/*
 * Starts a download through DownloadUtil under Robolectric, then reads the queued request back
 * from the shadow DownloadManager to check the file name taken from a Content-Disposition value.
 */
package com.telvilia.commonlib

import android.app.DownloadManager
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadUtilTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun fileNameFor(contentDisposition: String): String {
        DownloadUtil.startDownload(activity, "https://popcornplanet.example/files/1", "agent", contentDisposition, "application/pdf", 1L)
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // The request is looked up by DownloadUtil.downloadId, which the test expects to be the id
        // of the request just enqueued.
        val request = shadowOf(downloads.getRequest(DownloadUtil.downloadId))
        assertEquals("application/pdf", request.mimeType)
        return request.title.toString()
    }

    @Test
    fun theFileNameIsTakenFromTheContentDisposition() {
        // Quotes and the trailing ';' are dropped, and a path keeps only its last segment. '..'
        // gives an empty name, and a value without "attachment" becomes the whole title.
        assertEquals("a.pdf", fileNameFor("attachment; filename=\"a.pdf\";"))
        assertEquals("y.pdf", fileNameFor("attachment; filename=../x/y.pdf"))
        assertEquals("", fileNameFor("attachment; filename=.."))
        assertEquals("inline; filename=c.pdf", fileNameFor("inline; filename=c.pdf"))
    }
}
