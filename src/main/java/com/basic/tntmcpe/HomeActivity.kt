/*
 * Shows the home screen with two buttons that lead to the instructions and download screens, and
 * closes itself after a click. onCreate wires both buttons to onClick. When
 * SplashScreenActivity.usingAds is set, onCreate also calls initAds to load an interstitial and a
 * native ad, and onClick later calls showInterstitial, which relies on that setup.
 */
package com.basic.tntmcpe

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions

class HomeActivity : AppCompatActivity() {

    /**
     * Set only in initAds and read by showInterstitial; this works because both calls sit behind
     * the same usingAds check.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mVideoController: VideoController


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        findViewById<Button>(R.id.buttonToInstr).setOnClickListener { onClick(it) }
        findViewById<Button>(R.id.buttonToDownload).setOnClickListener { onClick(it) }
        if (SplashScreenActivity.usingAds){
            initAds()
        }
    }

    /**
     * finish runs after the when for every click, so after either button this screen leaves the
     * back stack. The interstitial call comes after finish.
     */
    private fun onClick(view: View) {
        when(view.id) {
            R.id.buttonToInstr -> {
                startActivity(Intent(this@HomeActivity, InstructionsActivity::class.java))
            }
            R.id.buttonToDownload -> {
                startActivity(Intent(this@HomeActivity, DownloadActivity::class.java))
            }
            else -> {}
        }
        finish()
        if (SplashScreenActivity.usingAds){
            showInterstitial()
        }
    }

    /**
     * Initializes Mobile Ads, creates the interstitial and starts its first load, then configures
     * the native ad view with muted video and logging callbacks before loading it.
     */
    private fun initAds(){
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)

        // Reloads after each close so the next click finds an ad ready.
        mInterstitialAd.adListener = object : AdListener(){
            override fun onAdClosed() {
                super.onAdClosed()
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        findViewById<NativeExpressAdView>(R.id.adView).videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        // Assigned before the ad view starts loading, since onAdLoaded reads it.
        mVideoController = findViewById<NativeExpressAdView>(R.id.adView).videoController
        mVideoController.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                Log.d("MYLOG", "Video playback is finished.")
                super.onVideoEnd()
            }
        }
        findViewById<NativeExpressAdView>(R.id.adView).adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (mVideoController.hasVideoContent())
                    Log.d("MYLOG", "Received an ad that contains a video asset.")
                else
                    Log.d("MYLOG", "Received an ad that does not contain a video asset.")

            }
        }
        findViewById<NativeExpressAdView>(R.id.adView).loadAd(AdRequest.Builder().build())
    }

    /**
     * Shows the interstitial only once it has loaded, and otherwise logs; it then always requests
     * a new load.
     */
    private fun showInterstitial() {
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.")
        }
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }
}
