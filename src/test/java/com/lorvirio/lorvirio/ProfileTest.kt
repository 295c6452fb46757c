package com.lorvirio.lorvirio

import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.lorvirio.libbox.Libbox
import com.lorvirio.libbox.ProfileContent
import com.lorvirio.lorvirio.bg.ProxyService
import com.lorvirio.lorvirio.bg.VPNService
import com.lorvirio.lorvirio.database.Profile
import com.lorvirio.lorvirio.database.ProfileManager
import com.lorvirio.lorvirio.database.Settings
import com.lorvirio.lorvirio.database.TypedProfile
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

    /** Opens the intent in the running MainActivity and answers the import dialog with OK. */
    private fun importWithOk(intent: Intent) {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.newIntent(intent)
        host.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The config file is written just before the row; the database is read once the import is done.
        host.waitFor("config written") { File(host.app.filesDir, "configs/0.json").exists() }
        Thread.sleep(500)
        assertEquals(1L, ProfileManager.nextOrder())
    }

    private fun storedTyped(): TypedProfile {
        val db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("profiles.db").path, null, 0)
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
        val file = File(host.app.cacheDir, "work.bpf").apply { writeBytes(content.encode()) }
        importWithOk(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))
        assertEquals(TypedProfile.Type.Local, storedTyped().type)
        assertEquals(content.config, File(storedTyped().path).readText())
    }

    @Test
    fun remoteProfileLinkIsStoredAfterOk() {
        val link = Libbox.generateRemoteProfileImportLink("Team", "http://127.0.0.1:9/team.json")
        importWithOk(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        val typed = storedTyped()
        assertEquals(TypedProfile.Type.Remote, typed.type)
        assertEquals("http://127.0.0.1:9/team.json", typed.remoteURL)
    }

    @Test
    fun sharingAProfileWritesItsFile() {
        val config = File(host.app.filesDir, "0.json").apply { writeText("""{"outbounds":[]}""") }
        val profile = Profile(name = "Home", typed = TypedProfile().apply { path = config.path })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        thread { runBlocking { activity.shareProfile(profile) } }
        host.started("share chooser") { it.action == Intent.ACTION_CHOOSER }
        val shared = Libbox.decodeProfileContent(File(host.app.cacheDir, "share/Home.bpf").readBytes())
        assertEquals("Home", shared.name)
        assertEquals(config.readText(), shared.config)

        profile.typed.remoteURL = "http://127.0.0.1:9/home.json"
        activity.shareProfileURL(profile)
    }

    @Test
    fun serviceModeFollowsTheConfig() {
        val mmkv = MMKV.defaultMMKV()
        mmkv.encode("current_config", """{"inbounds":[{"type":"mixed"}]}""")
        assertTrue(Settings.rebuildServiceMode())
        assertEquals(ProxyService::class.java, Settings.serviceClass())
        assertFalse(Settings.rebuildServiceMode())
        mmkv.encode("current_config", """{"inbounds":[{"type":"tun"}]}""")
        assertTrue(Settings.rebuildServiceMode())
        assertEquals(VPNService::class.java, Settings.serviceClass())
    }
}
