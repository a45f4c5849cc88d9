// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service not served here:
// only the members the app calls. No ad network is reachable, so every load reports
// onAdFailedToLoad to its listener on the main thread, nothing is ever loaded and nothing shows.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {}
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** Tells [listener], on the main thread, that the load failed with a network error. */
private fun reportFailedLoad(listener: AdListener?) {
    Handler(Looper.getMainLooper()).post { listener?.onAdFailedToLoad(2) }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) = reportFailedLoad(adListener)

    fun show() {}
}

class VideoOptions private constructor(val startMuted: Boolean) {
    class Builder {
        private var startMuted = false
        fun setStartMuted(startMuted: Boolean) = apply { this.startMuted = startMuted }
        fun build() = VideoOptions(startMuted)
    }
}

class VideoController {
    var videoLifecycleCallbacks: VideoLifecycleCallbacks? = null

    fun hasVideoContent() = false

    open class VideoLifecycleCallbacks {
        open fun onVideoEnd() {}
    }
}

/** The banner: an empty view that layouts inflate. */
class NativeExpressAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var videoOptions: VideoOptions? = null
    val videoController = VideoController()
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = reportFailedLoad(adListener)
}
