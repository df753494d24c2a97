/*
 * Connects a WebView file-upload request to an Android content picker through LiveData.
 * showFileChooserIntent stores the page's file path callback and posts an ACTION_GET_CONTENT
 * intent to startIntent, for an observer to launch. The picker's result Intent is then passed to
 * setFileResultArray, which turns it into a Uri array or null and posts that to fileChooser. The
 * stored callback can be read through mUploadMessage, so an observer can hand the posted array to
 * it. A failure while reading the result posts a toast message and a null result.
 */
package com.bridetec.popcornplanet.view.web.model

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.lifecycle.MutableLiveData

import com.telvilia.commonlib.di.FileChooserData

class WebViewFileViewModel {
    /**
     * Holds the callback taken in showFileChooserIntent until a result is ready; mUploadMessage
     * reads and replaces this same field.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    private val showToastMsgLiveData = MutableLiveData<String>()
    fun showToastMsg(): MutableLiveData<String> {
        return showToastMsgLiveData
    }
    private val fileChooserListLiveData = MutableLiveData<Array<Uri>?>()
    val fileChooser: MutableLiveData<Array<Uri>?>
        get() = fileChooserListLiveData
    val startIntent = MutableLiveData<Intent>()

    private fun toastMsgValue(msg: String){
        showToastMsgLiveData.value = msg
    }

    private fun setFileChooser(data: Array<Uri>?){
        fileChooserListLiveData.value = data
    }
    private fun startIntentValue(intent: Intent){
        startIntent.value = intent
    }

    /**
     * A single pick comes as dataString and gives a one-element array; a multiple pick comes as
     * clipData and gives one Uri per clip item, so three picked files give an array of three.
     */
    fun setFileResultArray(intent: Intent?){
        try{
            var result: Array<Uri>? = null
            if (intent != null){
                intent.let{safeIntent ->
                    result = if (safeIntent.clipData == null){
                        // A null dataString leaves result null, so null is posted instead of an
                        // empty array.
                        safeIntent.dataString?.let{
                            Uri.parse(it)
                        }?.let{
                            arrayOf(it)
                        }
                    }
                    else{
                        val items = arrayListOf<Uri>()
                        for (i in 0 until safeIntent.clipData!!.itemCount){
                            items.add(safeIntent.clipData!!.getItemAt(i).uri)
                        }
                        items.toTypedArray()
                    }
                }
                setFileChooser(result)
            }
            else{
                setFileChooser(null)
            }
        }catch (e: Exception){

            // Any exception while reading the intent posts this fixed toast text with the
            // exception message appended, then posts null.
            toastMsgValue("파일 업로드에 실패하였습니다.\n${e.message}")
            setFileChooser(null)
        }
    }

    var mUploadMessage: ValueCallback<Array<Uri>>?
        get() = uploadMessage
        set(mUploadMessage) {
            this.uploadMessage = mUploadMessage
        }

    fun showFileChooserIntent(fileChooser: FileChooserData) {
        this.uploadMessage = fileChooser.filePathCallback

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Multiple selection is requested only when the params ask for MODE_OPEN_MULTIPLE; null
        // params leave single selection.
        if (fileChooser.fileChooserParams?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE){
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        var selectMimeType = ""
        if (fileChooser.fileChooserParams?.acceptTypes != null){
            for(type in fileChooser.fileChooserParams?.acceptTypes!!){
                // One intent type holds one MIME type: several go to EXTRA_MIME_TYPES under */*.
                selectMimeType = if (selectMimeType.isEmpty()) type else "*/*"
            }
            if (selectMimeType == "*/*") intent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooser.fileChooserParams?.acceptTypes)
        }
        intent.type = selectMimeType
        startIntentValue(intent)
    }

}
