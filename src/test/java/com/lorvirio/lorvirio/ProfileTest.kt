/*
 * Checks profile import, sharing and the choice of service mode. For import, intents for a shared
 * profile file or a remote-profile link are opened in MainActivity and confirmed with the dialog's
 * OK button. The stored row is then read straight from the profiles database once the config file
 * exists under filesDir and ProfileManager.nextOrder has reached 1. Sharing tests call the ktx
 * share helpers on a running MainActivity and inspect the chooser intent, the written .bpf file or
 * the QR dialog. The last test drives Settings.rebuildServiceMode from the config kept in MMKV.
 */
package com.lorvirio.lorvirio

import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lorvirio.libbox.Libbox
import com.lorvirio.libbox.ProfileContent
import com.lorvirio.lorvirio.bg.ProxyService
import com.lorvirio.lorvirio.bg.VPNService
import com.lorvirio.lorvirio.database.Profile
import com.lorvirio.lorvirio.database.ProfileManager
import com.lorvirio.lorvirio.database.Settings
import com.lorvirio.lorvirio.database.TypedProfile
import com.lorvirio.lorvirio.ktx.dp2px
import com.lorvirio.lorvirio.ktx.shareProfile
import com.lorvirio.lorvirio.ktx.shareProfileURL
import com.lorvirio.lorvirio.ktx.unmarshall
import com.lorvirio.lorvirio.ui.MainActivity
import com.tencent.mmkv.MMKV
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val host = Host()

    /**
     * Casts to the AppCompat AlertDialog so its buttons and custom frame can be looked up; the
     * cast throws if the latest dialog is of another kind.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Opens the intent as the one that starts MainActivity, or in the running one, and answers its dialog with OK. */
    private fun openWithOk(intent: Intent, atStart: Boolean = false) {
        // With atStart the intent is the launch intent, handled while MainActivity is created.
        // Otherwise it reaches an already set-up activity through newIntent.
        if (atStart) {
            Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        } else {
            Robolectric.buildActivity(MainActivity::class.java).setup().newIntent(intent)
        }
        // Runs the looper so the confirmation dialog is shown before its OK button is clicked.
        host.idle()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun importWithOk(intent: Intent, atStart: Boolean = false) {
        openWithOk(intent, atStart)
        // The config file is written just before the row; the database is read once the import is done.
        host.waitFor("config written") { File(host.app.filesDir, "configs/0.json").exists() }
        // The pause covers the gap between the file appearing and the row being written. A
        // nextOrder of 1 then means exactly one profile, stored at order 0.
        Thread.sleep(500)
        assertEquals(1L, ProfileManager.nextOrder())
    }

    private fun storedTyped(): TypedProfile {
        // Opens the database file directly with flags 0, which is read-write, instead of going
        // through ProfileManager.
        val db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("profiles.db").path, null, 0)
        // Order 0 is the first imported profile. The typed column holds a parcel that unmarshall
        // turns back into a TypedProfile, and the database is closed after that read.
        db.rawQuery("SELECT typed FROM profiles WHERE user_order = 0", null).use {
            it.moveToFirst()
            return it.getBlob(0).unmarshall(TypedProfile::createFromParcel).also { db.close() }
        }
    }

    @Test
    fun sharedProfileFileIsStoredAfterOk() {
        val content = ProfileContent()
        content.name = "Work"
        content.config = """{"outbounds":[]}"""
        // encode gives the bytes of a profile file, which the app reads back through the file URI.
        val file = File(host.app.cacheDir, "work.bpf").apply { writeBytes(content.encode()) }
        importWithOk(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))
        assertEquals(TypedProfile.Type.Local, storedTyped().type)
        // A Local profile keeps its config in a file whose path the typed profile records, so the
        // text must match the imported config.
        assertEquals(content.config, File(storedTyped().path).readText())
    }

    @Test
    fun remoteProfileLinkThatStartsTheAppIsStoredAfterOk() {
        // The test only stores and compares this URL; it never requests it.
        val link = Libbox.generateRemoteProfileImportLink("Team", "http://127.0.0.1:9/team.json")
        importWithOk(Intent(Intent.ACTION_VIEW, Uri.parse(link)), atStart = true)
        val typed = storedTyped()
        assertEquals(TypedProfile.Type.Remote, typed.type)
        assertEquals("http://127.0.0.1:9/team.json", typed.remoteURL)
    }

    @Test
    fun sharingAProfileWritesItsFile() {
        val config = File(host.app.filesDir, "0.json").apply { writeText("""{"outbounds":[]}""") }
        val profile = Profile(name = "Home", typed = TypedProfile().apply { path = config.path })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs on a separate thread so the test thread can keep running the main looper in
        // host.started while the suspend call is in progress.
        thread { runBlocking { activity.shareProfile(profile) } }
        host.started("share chooser") { it.action == Intent.ACTION_CHOOSER }
        // The shared file is named after the profile under cacheDir/share.
        val shared = Libbox.decodeProfileContent(File(host.app.cacheDir, "share/Home.bpf").readBytes())
        assertEquals("Home", shared.name)
        assertEquals(config.readText(), shared.config)
    }

    @Test
    fun iCloudProfileFileIsRefusedWithItsMessage() {
        val content = ProfileContent()
        content.name = "Cloud"
        // This type value leads the app to the icloud_profile_unsupported message checked below.
        content.type = 1
        val file = File(host.app.cacheDir, "cloud.bpf").apply { writeBytes(content.encode()) }
        openWithOk(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))
        val refusal = host.app.getString(R.string.icloud_profile_unsupported)
        host.waitFor("refusal") { latestDialog().findViewById<TextView>(android.R.id.message)?.text == refusal }
        // nextOrder still at 0 shows that no row was stored after the refusal.
        assertEquals(0L, ProfileManager.nextOrder())
    }

    @Test
    fun sharingAProfileLinkShowsItsQrCode() {
        val profile = Profile(name = "Home", typed = TypedProfile().apply { remoteURL = "http://127.0.0.1:9/home.json" })
        Robolectric.buildActivity(MainActivity::class.java).setup().get().shareProfileURL(profile)
        // The QR code is the first child of the dialog's custom frame. Its bitmap is 256 dp on
        // each side, converted to pixels with dp2px.
        val image = latestDialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ImageView
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        assertEquals(dp2px(256), bitmap.width)
        assertEquals(dp2px(256), bitmap.height)
    }

    @Test
    fun serviceModeFollowsTheConfig() {
        val mmkv = MMKV.defaultMMKV()
        // rebuildServiceMode returns true only when the mode changes. A mixed inbound switches to
        // ProxyService, the same config again returns false, and a tun inbound switches to
        // VPNService.
        mmkv.encode("current_config", """{"inbounds":[{"type":"mixed"}]}""")
        assertTrue(Settings.rebuildServiceMode())
        assertEquals(ProxyService::class.java, Settings.serviceClass())
        assertFalse(Settings.rebuildServiceMode())
        mmkv.encode("current_config", """{"inbounds":[{"type":"tun"}]}""")
        assertTrue(Settings.rebuildServiceMode())
        assertEquals(VPNService::class.java, Settings.serviceClass())
    }
}
