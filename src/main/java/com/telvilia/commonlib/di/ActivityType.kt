package com.telvilia.commonlib.di

enum class ActivityType {
    PROGRESS_CHANGE,
    ON_CLOSE_WINDOW,
    FILE_CHOOSER,
    CREATE_WINDOW,
    URL_LOADING,
    WEB_VIEW_SCRIPT
}
