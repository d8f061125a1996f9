package com.melravel.handicalendar.util

import com.melravel.handicalendar.BuildConfig
import com.melravel.handicalendar.common.baseapplication.RootProject
import com.mixpanel.android.mpmetrics.MixpanelAPI

// Mixpanel keeps one instance per token, so every call gives the same one.
fun getAPI(): MixpanelAPI =
    MixpanelAPI.getInstance(RootProject.getContext(), BuildConfig.MIXPANEL_HANDICALENDAR_ANDROID, false)
