/*
 * Shows a screen with one button that opens this app's store listing. It tries the store app first
 * and falls back to the web page. When SplashScreenActivity.usingAds is true, it also initialises
 * the ad SDK and loads a muted banner whose load result is logged.
 */
package com.basic.tntmcpe

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions

import kotlinx.android.synthetic.main.activity_rate.*

class RateApp : AppCompatActivity()
    {
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mVideoController: VideoController

    override fun onCreate(savedInstanceState: Bundle?)
        {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate)

        buttonRateApp.setOnClickListener { rateApp() }

        if (SplashScreenActivity.usingAds) initAds()
        }

    private fun rateApp()
        {
        val appPackageName = packageName
        try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))) }
        catch (anfe: ActivityNotFoundException)
            { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))) }
        }

    private fun initAds()
        {
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        // Video options are set before the controller is taken, and both listeners are attached
        // before loadAd.
        adView.videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        mVideoController = adView.videoController
        mVideoController.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks()
            {
            override fun onVideoEnd() { Log.d("MYLOG", "Video playback is finished."); super.onVideoEnd() }
            }
        adView.adListener = object: AdListener()
            {
            override fun onAdLoaded()
                {
                // Runs after the banner loads, so the check reports on the ad just received.
                if(mVideoController.hasVideoContent()) Log.d("MYLOG", "Received an ad that contains a video asset.")
                else Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                }
            }
        adView.loadAd(AdRequest.Builder().build())
        }
    }
