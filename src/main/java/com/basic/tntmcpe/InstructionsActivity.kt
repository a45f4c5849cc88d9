/*
 * Shows an instructions screen with two buttons, one leading to HomeActivity and one to
 * DownloadActivity, and this screen closes after either is pressed. Ads are set up only when
 * SplashScreenActivity.usingAds is true. initAds prepares an interstitial and loads a banner, and
 * showInterstitial runs after navigation under the same flag. The interstitial is requested again
 * after it is closed and after each show attempt.
 */
package com.basic.tntmcpe

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions

import kotlinx.android.synthetic.main.activity_instructions.*

class InstructionsActivity: AppCompatActivity()
{
    // Assigned only in initAds, so it must only be read under the same usingAds check that guards
    // initAds.
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mVideoController: VideoController

    override fun onCreate(savedInstanceState: Bundle?)
        {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instructions)
        buttonHome.setOnClickListener { onClick(it) }
        buttonToDownload.setOnClickListener { onClick(it) }
        // The flag lives in SplashScreenActivity's companion object, so ad setup here follows
        // whatever value it holds at creation.
        if (SplashScreenActivity.usingAds) initAds()
        }

    private fun onClick(v: View)
        {
        when (v.id)
            {
            R.id.buttonHome -> startActivity(Intent(this, HomeActivity::class.java))
            R.id.buttonToDownload -> startActivity(Intent(this, DownloadActivity::class.java))
            }
        // finish is called right after startActivity, so this screen does not stay in the back
        // stack.
        finish()
        if(SplashScreenActivity.usingAds) showInterstitial()
        }

    private fun initAds()
        {
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialAd.adListener = object : AdListener()
            {
            // Requesting a new ad once one is dismissed keeps one ready for the next button press.
            override fun onAdClosed()
                {
                super.onAdClosed()
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                }
            }
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // The muted video option is set before the video controller is read from adView.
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
                if(mVideoController.hasVideoContent())
                    Log.d("MYLOG", "Received an ad that contains a video asset.")
                else
                    Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                }
            }
        adView.loadAd(AdRequest.Builder().build())
        }

    private fun showInterstitial()
        {
        if (mInterstitialAd.isLoaded) { mInterstitialAd.show() }
        else Log.d("TAG", "The interstitial wasn't loaded yet.")
        // A request is made whether or not an ad was shown, so a later call can find one loaded.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }
