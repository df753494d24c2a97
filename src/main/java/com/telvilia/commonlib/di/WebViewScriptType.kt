package com.telvilia.commonlib.di

enum class WebViewScriptType {
    INIT,
    APP_VERSION,
    DEVICE_ID,
    SYSTEM_BROWSING_URL,
    ACCESS_POPUP
}
