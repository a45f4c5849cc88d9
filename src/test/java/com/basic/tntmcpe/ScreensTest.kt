/*
 * Drives the app's screens under Robolectric from the splash onward: each test builds the splash,
 * waits for it to start Home, then follows button clicks by reading the intent each screen started
 * and building that activity from it. The helpers chain, so download() goes splash, Home,
 * Download, and opened() checks the intent's target class before creating the screen. A save is
 * checked four ways: the bundled raw file is compared with the copy in the public Downloads
 * folder, and the media scan, the DownloadManager record and the toast are each checked.
 * SplashScreenActivity.usingAds is a static flag shared by all tests, so tests that turn it on
 * rely on the @After reset.
 */
package com.basic.tntmcpe

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.NativeExpressAdView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The screens, the save, the rate and the ads, each reached from the launcher activity through the screens as they start one another. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * The Application Robolectric builds for the test; permissions, resources and system services
     * are granted or read through it.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs after each test, even a failed one, so a test that turned the static ad flag on cannot
     * leave it on for later tests.
     */
    @After
    fun adsOff() {
        SplashScreenActivity.usingAds = false
    }

    /**
     * Runs the tasks already due on the main looper, such as posted ad-load callbacks, without
     * advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun splash() = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    /** Asserts that [intent] starts [type] and opens it as the system would. */
    private fun <T : Activity> opened(intent: Intent, type: Class<T>): T {
        // component is null for an implicit intent, so the !! fails the test there instead of
        // building some other screen.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * nextStartedActivity also removes the intent from the shadow's queue, so the next call on the
     * same screen sees the activity started after it.
     */
    private fun <T : Activity> opened(from: Activity, type: Class<T>) = opened(shadowOf(from).nextStartedActivity, type)

    /**
     * Waits in real time for the splash to move on, so each test that reaches Home pays that
     * delay.
     */
    private fun home() = opened(awaitNextScreen(splash()), HomeActivity::class.java)

    private fun click(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

    /**
     * Only the Download screen is returned; the Home screen it came from is dropped.
     */
    private fun download(): DownloadActivity = home().let { click(it, R.id.buttonToDownload); opened(it, DownloadActivity::class.java) }

    @Test
    fun splashFillsItsProgressBar_andWithAdsOpensHomeAfterTheFailedLoad() {
        val plain = splash()
        // Advances the looper clock by 3.5 s, enough for the bar to be read as full at exactly
        // 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertEquals(100f, plain.findViewById<CircularProgressBar>(R.id.cp).progress, 0f)
        opened(awaitNextScreen(plain), HomeActivity::class.java)
        // Starting Home also finishes the splash.
        assertTrue(plain.isFinishing)

        // With ads on, the 500 to 3000 ms window separates this path from the plain one, which
        // StartTest expects to take at least 3500 ms.
        SplashScreenActivity.usingAds = true
        val started = System.currentTimeMillis()
        val withAds = splash()
        opened(awaitNextScreen(withAds), HomeActivity::class.java)
        val waited = System.currentTimeMillis() - started
        assertTrue("Home opened after $waited ms", waited in 500..3000)
        assertTrue(withAds.isFinishing)
    }

    @Test
    fun homeOpensInstructionsAndDownload_andFinishes() {
        val first = home()
        click(first, R.id.buttonToInstr)
        val instructions = opened(first, InstructionsActivity::class.java)
        // Each move between screens finishes the screen it leaves.
        assertTrue(first.isFinishing)

        click(instructions, R.id.buttonHome)
        val second = opened(instructions, HomeActivity::class.java)
        click(second, R.id.buttonToDownload)
        opened(second, DownloadActivity::class.java)
        assertTrue(second.isFinishing)
    }

    @Test
    fun instructionsOpensHomeAndDownload_andFinishes() {
        val start = home()
        click(start, R.id.buttonToInstr)
        val first = opened(start, InstructionsActivity::class.java)
        click(first, R.id.buttonHome)
        opened(first, HomeActivity::class.java)
        assertTrue(first.isFinishing)

        // download() builds a fresh chain, and its Instructions button gives a second Instructions
        // screen on which to test the Download button.
        val again = opened(download().also { click(it, R.id.buttonToInstr) }, InstructionsActivity::class.java)
        click(again, R.id.buttonToDownload)
        opened(again, DownloadActivity::class.java)
        assertTrue(again.isFinishing)
    }

    /**
     * A getter, so the path is rebuilt on every read from the public Downloads folder and the
     * fileName string.
     */
    private val target get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.fileName))

    private fun assertSaved() {
        // The expected bytes come from the app's own raw resource, so the comparison holds
        // whatever file is bundled.
        val bundled = app.resources.openRawResource(R.raw.tnt).use { it.readBytes() }
        assertArrayEquals(bundled, target.readBytes())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(target.toString()))
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Exactly one completed download must be recorded, so a test that saved twice would fail
        // here.
        assertEquals(1, downloads.completedDownloadsCount)
        val done = downloads.getCompletedDownload(0)
        assertEquals(target.toString(), done.path)
        assertEquals(app.getString(R.string.mimeType), done.mimeType)
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveWithBothPermissionsOverwritesTheFileInDownloads() {
        // Both storage permissions are granted before the click, so the save must happen without a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        target.parentFile!!.mkdirs()
        // The older file is longer than any short save, so appended or leftover bytes would break
        // the byte comparison.
        target.writeText("an older, longer copy of the file that Save must replace".repeat(10))
        val screen = download()
        click(screen, R.id.buttonSave)
        assertSaved()
    }

    @Test
    fun saveWithoutPermissionsRequestsThem_andSavesOnlyOnAGrant() {
        val screen = download()
        click(screen, R.id.buttonSave)
        // Holds the request code and permission names of the screen's last permission request.
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(123, request.requestCode)
        assertEquals(setOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toSet())
        assertFalse(target.exists())

        val denied = PackageManager.PERMISSION_DENIED
        // Denying both must not save.
        screen.onRequestPermissionsResult(123, request.requestedPermissions, intArrayOf(denied, denied))
        // Empty arrays, as the system sends for a cancelled request, must neither save nor throw
        // on a missing first entry.
        screen.onRequestPermissionsResult(123, arrayOf(), intArrayOf())
        assertFalse(target.exists())
        // Null shows that neither result above showed a toast.
        assertNull(ShadowToast.getTextOfLatestToast())

        val granted = PackageManager.PERMISSION_GRANTED
        // Granting both with the same code must run the full save.
        screen.onRequestPermissionsResult(123, request.requestedPermissions, intArrayOf(granted, granted))
        assertSaved()
    }

    @Test
    fun downloadOpensHomeAndInstructions_andFinishes_butStaysUnderRate() {
        val first = download()
        click(first, R.id.buttonHome)
        opened(first, HomeActivity::class.java)
        assertTrue(first.isFinishing)

        val second = download()
        click(second, R.id.buttonRate)
        opened(second, RateApp::class.java)
        // Rate opens over Download without finishing it, so Download's buttons can still be
        // clicked afterward.
        assertFalse(second.isFinishing)
        click(second, R.id.buttonToInstr)
        opened(second, InstructionsActivity::class.java)
        assertTrue(second.isFinishing)
    }

    @Test
    fun rateOpensTheMarket_orTheStorePageWhereNothingHandlesTheMarket() {
        val screen = download().let { click(it, R.id.buttonRate); opened(it, RateApp::class.java) }
        click(screen, R.id.buttonRateApp)
        // The first click must target the market: scheme.
        val market = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=com.basic.tntmcpe"), market.data)

        val page = Uri.parse("https://play.google.com/store/apps/details?id=com.basic.tntmcpe")
        // Registers a handler for the web store page only; with checkActivities(true), starting an
        // intent that nothing resolves throws, so the market intent fails and the screen is
        // expected to fall back to the page.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, page), browser)
        shadowOf(app).checkActivities(true)
        click(screen, R.id.buttonRateApp)
        assertEquals(page, shadowOf(screen).nextStartedActivity.data)
    }

    private fun assertBannerSetUp(screen: Activity) {
        // Idles first, so the setup each screen posted to the main looper has run before the
        // banner is read.
        idle()
        val banner = screen.findViewById<NativeExpressAdView>(R.id.adView)
        // The banner must start muted and have video callbacks and an ad listener attached, though
        // its loads report failure.
        assertTrue(banner.videoOptions!!.startMuted)
        assertTrue(banner.videoController.videoLifecycleCallbacks != null)
        assertTrue(banner.adListener != null)
    }

    @Test
    fun withAdsEveryScreenSetsUpItsBanner_andNavigationGoesOn() {
        // Every screen is checked with ads on, up to Rate; adsOff turns the flag off again
        // afterward.
        SplashScreenActivity.usingAds = true
        val home = opened(awaitNextScreen(splash()), HomeActivity::class.java)
        assertBannerSetUp(home)
        click(home, R.id.buttonToInstr)
        val instructions = opened(home, InstructionsActivity::class.java)
        assertBannerSetUp(instructions)
        click(instructions, R.id.buttonToDownload)
        val download = opened(instructions, DownloadActivity::class.java)
        assertBannerSetUp(download)
        click(download, R.id.buttonRate)
        assertBannerSetUp(opened(download, RateApp::class.java))
    }
}
