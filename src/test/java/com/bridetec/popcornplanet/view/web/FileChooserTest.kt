package com.bridetec.popcornplanet.view.web

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient.FileChooserParams
import com.bridetec.popcornplanet.view.main.MainScreen
import com.bridetec.popcornplanet.view.main.MainScreen.Companion.idle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FileChooserTest {
    private val photo = Uri.parse("content://media/photo/1")
    private val video = Uri.parse("content://media/video/2")

    private class Params(private val mode: Int, private val types: Array<String>) : FileChooserParams() {
        override fun getMode() = mode
        override fun getAcceptTypes() = types
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent()
    }

    /** Opens the page's file input, answers the picker and gives what reached the page's callback. */
    private fun pick(resultCode: Int, data: Intent?, mode: Int = FileChooserParams.MODE_OPEN, types: Array<String> = arrayOf("image/*")): Array<Uri>? {
        val screen = MainScreen()
        val answers = mutableListOf<Array<Uri>?>()
        assertTrue(screen.chromeClient.onShowFileChooser(screen.webView, { answers.add(it) }, Params(mode, types)))
        idle()
        val picker = shadowOf(screen.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // One accepted type is the intent's type; several are listed as extra under */*.
        assertEquals(if (types.size == 1) types[0] else "*/*", picker.type)
        if (types.size > 1) assertArrayEquals(types, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        assertEquals(mode == FileChooserParams.MODE_OPEN_MULTIPLE, picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        shadowOf(screen.activity).receiveResult(picker, resultCode, data)
        idle()
        assertEquals(1, answers.size)
        return answers[0]
    }

    @Test
    fun aPickedFileReachesThePage() {
        assertArrayEquals(arrayOf(photo), pick(Activity.RESULT_OK, Intent().setData(photo)))
    }

    @Test
    fun severalPickedFilesComeFromTheClipData() {
        val clip = ClipData.newRawUri("", photo).apply { addItem(ClipData.Item(video)) }
        val data = Intent().apply { clipData = clip }
        assertArrayEquals(arrayOf(photo, video), pick(Activity.RESULT_OK, data, FileChooserParams.MODE_OPEN_MULTIPLE, arrayOf("image/*", "video/*")))
    }

    @Test
    fun aCancelledPickerOrAnEmptyResultAnswersNull() {
        assertNull(pick(Activity.RESULT_CANCELED, null))
        assertNull(pick(Activity.RESULT_OK, null))
    }

    @Test
    fun anUnreadableResultAnswersNullWithAMessage() {
        val broken = object : ClipData(ClipData.newRawUri("", photo)) {
            override fun getItemAt(index: Int): Item = throw IllegalStateException("gone")
        }
        assertNull(pick(Activity.RESULT_OK, Intent().apply { clipData = broken }))
        assertEquals("파일 업로드에 실패하였습니다.\ngone", ShadowToast.getTextOfLatestToast())
    }
}
