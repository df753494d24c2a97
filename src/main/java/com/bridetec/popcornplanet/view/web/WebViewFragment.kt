/*
 * Hosts the app's main WebView under a bottom menu bar, turning WebView events and view-model
 * LiveData into screen changes. The view model's settingWebView receives this fragment as its
 * OnActivityCallback, so file chooser, progress, popup window, url loading and script events come
 * back through webViewCallback. Observers on WebViewModel and WebViewFileViewModel load urls, tint
 * the menu, run the exit and permission dialogs, and launch file pickers. The WebView's pending
 * file callback, fileViewModel.mUploadMessage, is answered once and then set to null. Each dialog
 * field holds at most one live dialog, which is dismissed before it is replaced.
 */
package com.bridetec.popcornplanet.view.web

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.bridetec.popcornplanet.R
import com.bridetec.popcornplanet.common.PopCornConstants
import com.bridetec.popcornplanet.databinding.FragmentWebviewBinding
import com.bridetec.popcornplanet.view.base.BaseFragment
import com.bridetec.popcornplanet.view.web.model.WebViewFileViewModel
import com.telvilia.commonlib.di.ActivityType
import com.telvilia.commonlib.di.CreateData
import com.telvilia.commonlib.di.FileChooserData
import com.telvilia.commonlib.di.OnActivityCallback
import com.telvilia.commonlib.di.WebViewScriptData
import com.telvilia.commonlib.ui.dialog.OnPopupDialogListener
import com.telvilia.commonlib.ui.dialog.PopCornPopupDialog

import kotlin.system.exitProcess

class WebViewFragment : BaseFragment<FragmentWebviewBinding, WebViewModel>(R.layout.fragment_webview), OnActivityCallback {
    override val viewModel: WebViewModel by viewModels()
    /**
     * Built directly with the fragment instance rather than obtained through a ViewModel provider,
     * so it exists exactly as long as this object.
     */
    val fileViewModel = WebViewFileViewModel()
    /**
     * Last keyboard state seen by keyboardObserver; the menu bar is restored only on a change from
     * shown to hidden.
     */
    var isShowKeyboard = false
    var appFinishDialog : AlertDialog? = null
    private var mSettingsAlertDialog: AlertDialog? = null
    /**
     * Non-null only while a load is below 100 percent; PROGRESS_CHANGE uses null to know whether a
     * dialog still has to be shown.
     */
    var progressDialog : AlertDialog? = null
    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Each menu button loads a fixed page url; the view model then reports the page through
     * popcornPage, which retints the icons.
     */
    override fun onViewCreated(binding: FragmentWebviewBinding, savedInstanceState: Bundle?) {
        // Lets data-bound expressions in the layout observe LiveData for as long as the view
        // exists.
        binding.setLifecycleOwner(viewLifecycleOwner)
        // A long press on the WebView now reaches onCreateContextMenu, where images get a save
        // option.
        registerForContextMenu(binding.webview)
        binding.menubar.btnStory.setOnClickListener { binding.webview.loadUrl(PopCornConstants.PopCornPage.STORY.getUrl()) }
        binding.menubar.btnPress.setOnClickListener { binding.webview.loadUrl(PopCornConstants.PopCornPage.PRESS.getUrl()) }
        binding.menubar.btnHome.setOnClickListener { binding.webview.loadUrl(PopCornConstants.PopCornPage.HOME.getUrl()) }
        binding.menubar.btnPlay.setOnClickListener { binding.webview.loadUrl(PopCornConstants.PopCornPage.PLAY.getUrl()) }
        binding.menubar.btnCitizen.setOnClickListener { binding.webview.loadUrl(PopCornConstants.PopCornPage.CITIZEN.getUrl()) }
    }

    override fun onResume() {
        super.onResume()
        // The callback of an earlier resume goes first, so only one is registered.
        backPressedCallback?.remove()
        // Enabled from creation, so every back press goes to onBackPressed while this callback is
        // registered.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.e("testLog", "handleOnBackPressed")
                onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration done in onViewCreated.
        unregisterForContextMenu(binding.webview)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // The hit test describes the element under the last touch; for image types, extra carries
        // the image url.
        val result = binding.webview.getHitTestResult()
        if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle("선택")
            menu.setHeaderIcon(R.mipmap.ic_launcher)
            // Item id 1 is the only entry; returning true marks the click as handled.
            menu.add(0, 1, 0, "이미지 저장").setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener {
                val downloadImageURL = result.extra
                Log.e("testLog", "downloadImageURL : $downloadImageURL")
                // A null url or an unsupported scheme skips the download and shows download03.
                if (URLUtil.isValidUrl(downloadImageURL)) {
                    val request = DownloadManager.Request(Uri.parse(downloadImageURL))
                    // The system notification stays visible while downloading and after the
                    // download completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    val downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
                    downloadManager?.enqueue(request)
                    // The toast reports only whether the DownloadManager service was found, not
                    // whether the download succeeds.
                    if (downloadManager != null) {
                        Toast.makeText(context, getString(R.string.download01), Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(context, getString(R.string.download02), Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(context, getString(R.string.download03), Toast.LENGTH_LONG).show()
                }
                true
            })
        }
    }

    /**
     * Observers are attached before settingWebView, which gets the HOME url and this fragment as
     * the receiver of WebView events; the keyboard listener goes last.
     */
    override fun subscribeViewModel(viewModel: WebViewModel) {
        viewModel.webViewLoad.observe(this, webViewLoadObserver)
        viewModel.isDialog.observe(this, isDialogObserver)
        viewModel.popcornPage.observe(this, popcornPageObserver)
        fileViewModel.fileChooser.observe(this, fileChooserObserver)
        fileViewModel.startIntent.observe(this, startIntentObserver)
        fileViewModel.showToastMsg().observe(this, showToastMsgObserver)
        viewModel.isPermission.observe(this, isPermissionObserver)
        viewModel.settingWebView(requireActivity() as AppCompatActivity, binding.webview, PopCornConstants.PopCornPage.HOME.getUrl(), this)
        keyboardObserver()
    }

    /**
     * Back steps through the WebView history first; at its start, any open exit dialog is replaced
     * by a fresh one from the view model.
     */
    override fun onBackPressed() {
        if (binding.webview.canGoBack()) {
            binding.webview.goBack()
        } else {
            appFinishDialog?.dismiss()
            appFinishDialog = viewModel.showAppFinishDialog(requireActivity())
            appFinishDialog?.show()
        }
    }

    /**
     * Infers keyboard visibility from the visible window frame. Example: with a 2000 px root,
     * r.bottom 1200 gives an 800 px gap, above the 300 px threshold, so the keyboard counts as
     * shown; r.bottom 1900 gives 100 px, which a system bar can explain, so it counts as hidden.
     */
    private fun keyboardObserver() {
        binding.root.rootView.getViewTreeObserver().addOnGlobalLayoutListener {
            val r = Rect()
            binding.root.rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight: Int = binding.root.rootView.getRootView().height
            val keypadHeight = screenHeight - r.bottom
            val isKeyboardShown = keypadHeight > screenHeight * 0.15
            // Checking the earlier state keeps every later layout pass from setting the menu bar
            // visible again.
            if (isShowKeyboard && !isKeyboardShown) {
                isShowKeyboard = false
                binding.menubar.bottomView.visibility = View.VISIBLE
                binding.viewMenubar.visibility = View.VISIBLE
            } else if (isKeyboardShown) {
                isShowKeyboard = true
                binding.menubar.bottomView.visibility = View.GONE
                binding.viewMenubar.visibility = View.GONE
            }
        }
    }

    /**
     * True means the user confirmed the exit: the task goes to the back, the activity finishes and
     * the process ends with code 0; false only closes the dialog and forgets it.
     */
    private val isDialogObserver = Observer<Boolean?> { isClick ->
        if (isClick!!) {
            appFinishDialog?.dismiss()
            requireActivity().moveTaskToBack(true)
            requireActivity().finish()
            exitProcess(0)
        } else {
            appFinishDialog?.dismiss()
            appFinishDialog = null
        }
    }

    /**
     * Urls the view model asks for are loaded into the main WebView.
     */
    private val webViewLoadObserver = Observer<String> { url ->
        binding.webview.loadUrl(url)
    }

    /**
     * Sets all four side icons to black, then gives the current page's icon that page's colour and
     * swaps in the matching home icon; HOME leaves every side icon black. A null page changes
     * nothing.
     */
    private val popcornPageObserver = Observer<PopCornConstants.PopCornPage?> { type ->
        if (type != null) {
            binding.menubar.ivStory.setColorFilter(requireActivity().getColor(R.color.black))
            binding.menubar.ivPress.setColorFilter(requireActivity().getColor(R.color.black))
            binding.menubar.ivPlay.setColorFilter(requireActivity().getColor(R.color.black))
            binding.menubar.ivCitizen.setColorFilter(requireActivity().getColor(R.color.black))
            when (type) {
                PopCornConstants.PopCornPage.STORY -> {
                    binding.menubar.ivHome.setImageDrawable(getResources().getDrawable(R.drawable.ico_pop_home_story, context?.theme))
                    binding.menubar.ivStory.setColorFilter(requireActivity().getColor(type.getColor()))
                }
                PopCornConstants.PopCornPage.PRESS -> {
                    binding.menubar.ivHome.setImageDrawable(getResources().getDrawable(R.drawable.ico_pop_home_press, context?.theme))
                    binding.menubar.ivPress.setColorFilter(requireActivity().getColor(type.getColor()))
                }
                PopCornConstants.PopCornPage.HOME -> binding.menubar.ivHome.setImageDrawable(getResources().getDrawable(R.drawable.ico_pop_home, context?.theme))
                PopCornConstants.PopCornPage.PLAY -> {
                    binding.menubar.ivHome.setImageDrawable(getResources().getDrawable(R.drawable.ico_pop_home_play, context?.theme))
                    binding.menubar.ivPlay.setColorFilter(requireActivity().getColor(type.getColor()))
                }
                PopCornConstants.PopCornPage.CITIZEN -> {
                    binding.menubar.ivHome.setImageDrawable(getResources().getDrawable(R.drawable.ico_pop_home_citizen, context?.theme))
                    binding.menubar.ivCitizen.setColorFilter(requireActivity().getColor(type.getColor()))
                }
            }
            // Below Android Q the progress drawable is tinted with a PorterDuff mode; from Q on
            // the same MULTIPLY tint goes through BlendModeColorFilterCompat.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                binding.progressBar.progressDrawable.setColorFilter(requireActivity().getColor(type.getColor()), PorterDuff.Mode.MULTIPLY)
            } else {
                binding.progressBar.progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        requireActivity().getColor(type.getColor()), BlendModeCompat.MULTIPLY))
            }
        }
    }

    /**
     * Hands the chosen uris, or null, to the waiting WebView callback, then clears it so it is
     * never answered twice.
     */
    private val fileChooserObserver = Observer<Array<Uri>?> { uris ->
        fileViewModel.mUploadMessage?.onReceiveValue(uris)
        fileViewModel.mUploadMessage = null
    }

    /**
     * Posting defers the launch to a later turn of the main looper instead of running it inside
     * the observer call.
     */
    private val startIntentObserver = Observer<Intent> { intent ->
        Handler(Looper.getMainLooper()).post {
            fileChooserStartActivityResult.launch(intent)
        }
    }

    private val showToastMsgObserver = Observer<String> { msgText ->
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(requireActivity(), msgText, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * On RESULT_OK with a pending callback the data goes to fileViewModel; on cancel or an
     * exception the callback gets null and is cleared, so the page is not left waiting.
     */
    private val fileChooserStartActivityResult = registerForActivityResult<Intent?, ActivityResult?>(
            ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result!!.resultCode == Activity.RESULT_OK) {
            try {
                // With no pending callback there is nothing to deliver the files to.
                if (fileViewModel.mUploadMessage == null) return@registerForActivityResult
                fileViewModel.setFileResultArray(result.data)
            } catch (e: Exception) {
                Toast.makeText(requireActivity(), e.message, Toast.LENGTH_LONG).show()
                fileViewModel.mUploadMessage?.onReceiveValue(null)
                fileViewModel.mUploadMessage = null
            }
        } else {
            fileViewModel.mUploadMessage?.onReceiveValue(null)
            fileViewModel.mUploadMessage = null
        }
    }

    /**
     * Posts the load to the main looper, as WebView calls must run on the UI thread; this lets the
     * method be called from any thread.
     */
    fun pushUrl(url: String) {
        Handler(Looper.getMainLooper()).post { binding.webview.loadUrl(url) }
    }

    /**
     * Only a denied permission opens the settings popup; a granted one does nothing.
     */
    private val isPermissionObserver = Observer<Boolean?> { isPermission ->
        if (!isPermission!!) {
            settingsPopup()
        }
    }

    /**
     * The confirm button opens this app's system details page, and an ActivityNotFoundException is
     * swallowed so the dialog simply stays; the cancel button closes the dialog.
     */
    private fun settingsPopup() {
        mSettingsAlertDialog?.dismiss()
        mSettingsAlertDialog = PopCornPopupDialog.showConfirmDialog(requireActivity(), getString(R.string.dialog_title_notice), getString(R.string.splash01), object : OnPopupDialogListener{
            override fun onClick(dialog: AlertDialog) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:" + requireActivity().getPackageName())
                try {
                    startActivityResult.launch(intent)
                } catch (ignored: ActivityNotFoundException) {
                }
            }
        }, object : OnPopupDialogListener {
            override fun onClick(dialog: AlertDialog) {
                dialog.dismiss()
                mSettingsAlertDialog = null
            }
        })
        mSettingsAlertDialog?.show()
    }

    /**
     * Coming back from the settings page closes the popup whatever the result code.
     */
    var startActivityResult: ActivityResultLauncher<Intent?> = registerForActivityResult<Intent?, ActivityResult?>(
            ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        mSettingsAlertDialog?.dismiss()
    }

    /**
     * Routes WebView events from the view model; each branch checks or casts data to the type that
     * event carries.
     */
    override fun webViewCallback(type: ActivityType, data: Any?) {
        when (type) {
            ActivityType.FILE_CHOOSER -> {
                fileViewModel.showFileChooserIntent(data as FileChooserData)
            }
            ActivityType.PROGRESS_CHANGE -> {
                // Defaults to 100 so that data which is not an Int counts as a finished load.
                var progress = 100
                if(data is Int) {
                    progress = data
                }
                // Example: 10 opens the progress dialog and the bar, 60 only moves the bar, and
                // 100 closes the dialog and hides the bar.
                if(progress == 100) {
                    progressDialog?.dismiss()
                    progressDialog = null
                    binding.progressBar.hide()
                } else {
                    if (progressDialog == null) {
                        progressDialog = PopCornPopupDialog.showProgressDialog(requireActivity(), R.raw.progress_dialog)
                        progressDialog?.show()
                    }
                    binding.progressBar.show()
                }
                binding.progressBar.progress = progress
            }
            ActivityType.CREATE_WINDOW -> {
                // A safe cast, so data that is not CreateData leaves the transport untouched
                // instead of throwing.
                val createData = data as? CreateData
                // WebView refuses to host its own popup: a new WebView takes the window and hands
                // its url to this one.
                val popup = WebView(requireContext())
                popup.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        // Every navigation the popup starts goes to the main WebView, and
                        // returning true keeps the popup itself from loading it.
                        request?.url?.let { binding.webview.loadUrl(it.toString()) }
                        return true
                    }
                }
                (createData?.resultMsg?.obj as? WebView.WebViewTransport)?.setWebView(popup)
                createData?.resultMsg?.sendToTarget()
            }
            ActivityType.URL_LOADING -> {
                // Data that is not a String reaches the view model as null.
                viewModel.setUrlLoading(data as? String)
            }
            ActivityType.WEB_VIEW_SCRIPT -> {
                // Script events whose data is not WebViewScriptData are dropped.
                val scriptData: WebViewScriptData? = (data as? WebViewScriptData)
                if (scriptData != null) {
                    viewModel.webViewScriptCommunication(requireContext(), scriptData)
                }
            }
            else -> {
                // Any other event type is only logged.
                Log.e("testLog", "없음..")
            }
        }
    }
}
