/*
 * Launch screen that animates a circular progress bar to full over 3500 ms, then opens
 * HomeActivity and finishes. It holds the usingAds flag that the other screens read. With ads off,
 * a timer with the same 3500 ms delay triggers navigation. With ads on, navigation waits for the
 * interstitial's load result. On success it navigates and shows the ad. On failure it waits 500
 * ms, then navigates on the UI thread.
 */
package com.basic.tntmcpe

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.mikhaellopez.circularprogressbar.CircularProgressBar

import java.util.Timer
import java.util.TimerTask

class SplashScreenActivity : AppCompatActivity()
{
    private lateinit var circularProgressBar: CircularProgressBar
    /**
     * Defaults to false, which takes the timer path here and makes other screens skip their ad
     * setup.
     */
    companion object { var usingAds = false }
    var mInterstitialSplash: InterstitialAd? = InterstitialAd(this)

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        circularProgressBar = findViewById(R.id.cp)
        circularProgressBar.apply {
            progressBarWidth = 20f // in Dp
            backgroundProgressBarWidth = 10f // in Dp
            // The 3500 ms duration matches the timer delay below, so navigation comes as the bar
            // fills.
            setProgressWithAnimation(100f, 3500)
        }

        if(usingAds)
        {
            MobileAds.initialize(this, getString(R.string.admob_app_id))
            loadInter()
        }
        else Timer().schedule(object : TimerTask()
        {
            override fun run() { startMainActivity() }
        }, 3500)

    }

    /**
     * finish removes the splash so back from HomeActivity does not return to it.
     */
    internal fun startMainActivity() { startActivity(Intent(this@SplashScreenActivity, HomeActivity::class.java)); finish() }

    private fun loadInter()
        {
        mInterstitialSplash = null
        mInterstitialSplash = InterstitialAd(this)
        mInterstitialSplash!!.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialSplash!!.adListener = object : AdListener()
            {
            override fun onAdLoaded()
                {
                // isLoaded is read before startMainActivity, and show is called only after
                // navigation has started.
                val showSplashInter = mInterstitialSplash!!.isLoaded
                startMainActivity()
                if (showSplashInter) mInterstitialSplash!!.show()
                }
            override fun onAdFailedToLoad(errorCode: Int)
                {
                // A failed load delays navigation by 500 ms. runOnUiThread moves the navigation
                // and the isLoaded check back to the main thread.
                Timer().schedule(object : TimerTask()
                    {
                    override fun run()
                        {
                        runOnUiThread {
                            val showSplashInter = mInterstitialSplash!!.isLoaded
                            startMainActivity()
                            if (showSplashInter) mInterstitialSplash!!.show() }
                        }
                    }, 500)
                }
            }
        // Loading starts only after the listener is attached, so both callbacks can fire.
        mInterstitialSplash!!.loadAd(AdRequest.Builder().build())
        }
    }
