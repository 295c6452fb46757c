package com.lorvirio.lorvirio

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.widget.Button
import com.lorvirio.lorvirio.ui.ForceUpdate
import com.lorvirio.lorvirio.ui.InAppForceUpdate
import com.lorvirio.lorvirio.ui.InternetConnection
import com.lorvirio.lorvirio.ui.MainActivity
import com.lorvirio.lorvirio.ui.download_libs
import com.lorvirio.lorvirio.util.MainUtils
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val host = Host()

    @Test
    fun outdatedAppOpensTheBrowserUpdate() {
        // ApiServer.checkForceUpdate answers need_update "yes" when the a-v header is below this
        // number, absent or not a number. It passes updateType on as update_type.
        host.api.latestVersion = "368"
        host.api.updateType = "out_app"
        host.launch()
        val screen = Robolectric.buildActivity(ForceUpdate::class.java, host.started(ForceUpdate::class.java)).setup().get()
        screen.findViewById<Button>(R.id.force_update_btn).performClick()
        // Passes only for an ACTION_VIEW whose data string holds the autodownload and arch query.
        host.started("update link") { it.action == Intent.ACTION_VIEW && it.dataString!!.contains("autodownload=true&arch=") }
    }

    @Test
    fun outdatedAppDownloadsAndInstallsInApp() {
        host.api.latestVersion = "368"
        host.api.updateType = "in_app"
        val install = Intent(Intent.ACTION_VIEW).setType("application/vnd.android.package-archive")
        // Gives the APK install intent an activity to resolve to, since Robolectric's package
        // manager starts with none registered.
        shadowOf(host.app.packageManager).addResolveInfoForIntent(install, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "installer"; name = "Installer" }
        })
        host.launch()
        Robolectric.buildActivity(InAppForceUpdate::class.java, host.started(InAppForceUpdate::class.java)).setup()
        host.started("installer") { it.type == "application/vnd.android.package-archive" }
        // The file name carries latestVersion. The expected text is what ApiServer serves from its
        // data file, so equal text means the whole download was kept.
        val apk = File(MainUtils.getCacheFilesPath(host.app), "lorvirio-368.apk")
        assertEquals("an APK's bytes stand here", apk.readText())
    }

    @Test
    fun appDownloadThatBreaksOffLeavesNothingToInstall() {
        // No API is found, so the screen's own update stops at once.
        host.stopDns()
        val screen = Robolectric.buildActivity(InAppForceUpdate::class.java).setup().get()
        host.waitFor("own update failed") { ShadowToast.getTextOfLatestToast() == "Failed to update" }
        val apk = File(MainUtils.getCacheFilesPath(host.app), "lorvirio-368.apk")
        // downloadFile suspends, so it runs inside runBlocking. The one-off response is made with
        // complete = false, and afterwards no partial APK may be left at the path.
        runBlocking { screen.downloadFile(host.serveOnce("an APK's first bytes", complete = false), apk.path) }
        assertFalse(apk.exists())
    }

    @Test
    fun newerCoreLibraryIsDownloadedWithItsVersionFile() {
        host.signIn()
        host.launch()
        // Building download_libs from the request it was started with runs the core download.
        // After that, MainActivity must be started.
        val request = host.started(download_libs::class.java)
        Robolectric.buildActivity(download_libs::class.java, request).setup()
        host.started(MainActivity::class.java)
        assertEquals("1.7.8", File(MainUtils.getSettingsPath(host.app), "lgc_version").readText())
        assertEquals("a core library's bytes stand here", File(MainUtils.getLibsFile(host.app), "libcore-1.7.8.so").readText())
    }

    @Test
    fun coreLibrarySentWithoutALengthIsTakenAtTheSizeTheApiGives() {
        host.signIn()
        host.launch()
        val request = host.started(download_libs::class.java)
        val response = JSONObject(request.getStringExtra("response")!!)
        // Only the link is swapped, for a one-off URL from host.serveOnce. Version, filename and
        // size stay as ApiServer.latestCore set them; size is the UTF-8 byte count of the file's
        // text.
        request.putExtra("response", response.put("link", host.serveOnce("a core library's bytes stand here")).toString())
        Robolectric.buildActivity(download_libs::class.java, request).setup()
        host.started(MainActivity::class.java)
        assertEquals("a core library's bytes stand here", File(MainUtils.getLibsFile(host.app), "libcore-1.7.8.so").readText())
    }

    @Test
    fun lostInternetOpensItsScreen() {
        host.launch()
        host.stopDns()
        // With DNS stopped, the connectivity broadcast is sent by hand. The app's response to it
        // must start InternetConnection.
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val closed = leave(host.started(InternetConnection::class.java))
        // Its connectivity polling ends with it, so nothing holds the closed screen.
        host.waitFor("closed screen let go") { System.gc(); closed.get() == null }
    }

    /** Opens the lost-internet screen, leaves it by its exit button and keeps only a weak reference. */
    private fun leave(intent: Intent): WeakReference<InternetConnection> {
        val screen = Robolectric.buildActivity(InternetConnection::class.java, intent).setup()
        screen.get().findViewById<Button>(R.id.exit_internet_connection_btn).performClick()
        assertTrue(screen.get().isFinishing)
        // Robolectric does not move a finishing activity through its lifecycle, so pause, stop and
        // destroy are driven here.
        screen.pause().stop().destroy()
        // The controller and activity are held only by this function's locals. Once it returns,
        // the test reaches the screen only through the weak reference.
        return WeakReference(screen.get())
    }
}
