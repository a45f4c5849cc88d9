/*
 * Checks that the app starts as the manifest declares: the Application is MyYandexMetrica, the
 * launch intent from the package manager leads to SplashScreenActivity, and the splash opens Home
 * after at least 3.5 s and finishes. awaitNextScreen is shared with ScreensTest; it polls in real
 * time and idles the main looper between polls.
 */
package com.basic.tntmcpe

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Waits, running the main looper, until [from] starts the next screen (the splash moves on from a
 * real java.util.Timer), and returns that screen's intent.
 */
internal fun awaitNextScreen(from: Activity): Intent {
    val start = System.currentTimeMillis()
    // Polls every 20 ms for at most 10 s; on timeout the non-null return type turns the missing
    // intent into an exception, not a null.
    while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() - start < 10_000) {
        Thread.sleep(20)
        // Runs whatever has been posted to the main looper since the last poll.
        shadowOf(Looper.getMainLooper()).idle()
    }
    return shadowOf(from).nextStartedActivity
}

/** The app starts as the manifest says and reaches Home. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherActivityStartsUnderTheAppsApplicationAndReachesHome() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyYandexMetrica)

        // Resolves the launcher from the manifest, as the system does, rather than naming the
        // class.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val started = System.currentTimeMillis()
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        assertTrue(splash is SplashScreenActivity)

        val next = awaitNextScreen(splash)
        val waited = System.currentTimeMillis() - started
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // The ad flag is off by default, so the splash must take the full delay.
        assertTrue("Home opened after $waited ms", waited >= 3500)
        assertTrue(splash.isFinishing)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        assertTrue(home.findViewById<View>(R.id.buttonToDownload).isShown)
        println("Started ${launcher.simpleName} under ${app.javaClass.simpleName}; Home shown")
    }
}
