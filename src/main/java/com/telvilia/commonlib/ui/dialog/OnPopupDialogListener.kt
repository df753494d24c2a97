package com.telvilia.commonlib.ui.dialog

import android.app.AlertDialog

interface OnPopupDialogListener {
    fun onClick(dialog: AlertDialog)
}
