/*
 * Shows a screen that copies a bundled raw resource into the device's public Downloads folder, and
 * offers buttons for the home, instructions and rating screens. The save button calls
 * checkPermissionForExternalStorage. That method either calls download right away or asks for
 * storage permissions and leaves onRequestPermissionsResult to call download after a grant.
 * download writes the file, has the media scanner index it and lists it with DownloadManager. When
 * SplashScreenActivity.usingAds is set, onCreate calls initAds to prepare an interstitial and a
 * native ad, and navigation clicks then call showInterstitial, which needs that setup.
 */
package com.basic.tntmcpe

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class DownloadActivity : AppCompatActivity() {

    /**
     * Assigned only in initAds and read by showInterstitial, so both calls sit behind the same
     * SplashScreenActivity.usingAds check; otherwise this lateinit field would be read before it
     * is set.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Video controller of the native ad view, kept so onAdLoaded can ask whether the loaded ad
     * carries video.
     */
    private lateinit var mVideoController: VideoController


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_mod)

        // All four buttons share onClick, which dispatches on the clicked view's id.
        findViewById<Button>(R.id.buttonHome).setOnClickListener { onClick(it) }
        findViewById<Button>(R.id.buttonToInstr).setOnClickListener { onClick(it) }
        findViewById<Button>(R.id.buttonSave).setOnClickListener { onClick(it) }
        findViewById<Button>(R.id.buttonRate).setOnClickListener { onClick(it) }

        if (SplashScreenActivity.usingAds) {
            initAds()
        }
    }

    /**
     * Home and instructions start their screen and then finish this one, so Back does not return
     * here. Rate starts its screen without finishing, so this activity stays on the back stack.
     * Save only starts the permission check, and any other id does nothing.
     */
    private fun onClick(view: View) {
        when(view.id) {
            R.id.buttonHome -> {
                startActivity(Intent(this@DownloadActivity, HomeActivity::class.java))
                if (SplashScreenActivity.usingAds) {
                    showInterstitial()
                }
                finish()
            }
            R.id.buttonToInstr -> {
                startActivity(Intent(this@DownloadActivity, InstructionsActivity::class.java))
                if (SplashScreenActivity.usingAds) {
                    showInterstitial()
                }
                finish()
            }
            R.id.buttonSave -> {
                checkPermissionForExternalStorage()
            }
            R.id.buttonRate -> {
                startActivity(Intent(this@DownloadActivity, RateApp::class.java))
                if (SplashScreenActivity.usingAds) {
                    showInterstitial()
                }
            }
            else -> {}
        }
    }

    /**
     * From API 23 (M), storage permissions are checked at run time, and download runs at once only
     * when both read and write are already granted; otherwise both are requested and the answer
     * arrives in onRequestPermissionsResult. Below API 23 the permissions are granted at install,
     * so download runs directly.
     */
    fun checkPermissionForExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val readResult: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val writeResult: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (readResult == PackageManager.PERMISSION_GRANTED &&
                writeResult == PackageManager.PERMISSION_GRANTED
            ) {
                download()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both branches send the same request, and the request code 123 must match the
                // case in onRequestPermissionsResult or the answer is ignored.
                requestPermissions(
                    arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                    123
                )
            } else {
                requestPermissions(
                    arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE),
                    123
                )
            }
        }
        else {
            download()
        }
    }

    /**
     * Only request code 123 is handled. grantResults follows the order of the requested array, so
     * index 0 is WRITE_EXTERNAL_STORAGE. An empty array, as when the request is interrupted, or a
     * denial leaves the file unsaved with no message.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            123 -> {
                if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                } else {
                    download()
                }
            }
        }
    }

    /**
     * Copies raw resource R.raw.tnt into Downloads under the name from R.string.fileName,
     * replacing any file of that name because FileOutputStream does not append. An IOException
     * from creating, reading or writing ends in the notSaved toast, and the scan and
     * DownloadManager entry happen only after the copy completes.
     */
    private fun download() {
        val root: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(root, getString(R.string.fileName)) //local path+filename
        try {
            // mkdirs returns false when the folder already exists; that result is ignored, and a
            // folder that truly cannot be used shows up as an IOException when the output stream
            // opens.
            root.mkdirs() //creates all the dirs

            // use releases both streams, also when opening or writing fails.
            resources.openRawResource(R.raw.tnt).use { giveStream: InputStream -> //from resources
                FileOutputStream(file).use { getStream -> //write to that file
                    val b = ByteArray(giveStream.available()) //give: resources, get: our dir
                    // The buffer was sized from available() before this one read call.
                    giveStream.read(b) //read all bytes from the resource
                    getStream.write(b) //write all the bytes into the file
                }
            }

            // Asks the media scanner to index the new file so other apps can find it; the
            // completion callback does nothing. The next call then lists the file in
            // DownloadManager with a notification, using file.length() after the write as its
            // size.
            MediaScannerConnection.scanFile(this, arrayOf(file.toString()), null) { path, uri -> }

            //notification and addcompleted download
            (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).addCompletedDownload(getString(R.string.fileName), "Downloaded", true, getString(R.string.mimeType), file.toString(), file.length(), true)

            //toast the saved message
            Toast.makeText(applicationContext, R.string.saved, Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            Log.e("MYLOG", "Saving $file failed", e)
            Toast.makeText(applicationContext, R.string.notSaved, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Initializes the Mobile Ads SDK with the app id, creates the interstitial and starts its
     * first load, then sets up the native ad view with muted video, logging callbacks and its own
     * load.
     */
    private fun initAds(){
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)

        // Reloading each time the ad closes keeps an ad ready for the next showInterstitial.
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
        // mVideoController must be set before the ad view's loadAd call below, because the
        // onAdLoaded callback reads it.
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
     * Shows the interstitial only if one has finished loading, and otherwise just logs; in both
     * cases it then requests another load.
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
