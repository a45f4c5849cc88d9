package com.basic.tntmcpe

import android.app.Activity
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

/** Job 1: the app starts as the manifest says and reaches Home. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherActivityStartsUnderTheAppsApplicationAndReachesHome() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyYandexMetrica)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        assertTrue(splash is SplashScreenActivity)

        Thread.sleep(3700)
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        assertTrue(home.findViewById<View>(R.id.buttonToDownload).isShown)
        println("Started ${launcher.simpleName} under ${app.javaClass.simpleName}; Home shown")
    }
}
