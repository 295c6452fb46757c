/*
 * Shares a profile either as an encoded file sent through the system share chooser or as a QR code
 * of its remote import link shown in a dialog. shareProfile copies the profile's fields and config
 * text into a ProfileContent, writes the encoded bytes into the cache's share folder and exposes
 * that file through a FileProvider URI. Only the activity start is moved to the main dispatcher,
 * so the file work runs on the caller's context.
 */
package com.lorvirio.lorvirio.ktx

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lorvirio.lorvirio.database.Profile
import com.lorvirio.lorvirio.database.TypedProfile
import com.lorvirio.libbox.Libbox
import com.lorvirio.libbox.ProfileContent

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Context.shareProfile(profile: Profile) {
    val profileContent = ProfileContent()
    profileContent.name = profile.name
    when (profile.typed.type) {
        // Local maps to 0 and Remote to 2; any other type leaves the content type unset.
        TypedProfile.Type.Local -> profileContent.type = 0
        TypedProfile.Type.Remote -> profileContent.type = 2
        else -> {}
    }
    // Reads the whole config file into memory, and a missing file throws before anything is
    // written.
    profileContent.config = File(profile.typed.path).readText()
    profileContent.remotePath = profile.typed.remoteURL
    profileContent.autoUpdate = profile.typed.autoUpdate
    profileContent.autoUpdateInterval = profile.typed.autoUpdateInterval
    profileContent.lastUpdated = profile.typed.lastUpdated.time

    val cacheDir = File(cacheDir, "share")
    cacheDir.mkdirs()

    // The file is named after the profile, so sharing a profile with the same name overwrites the
    // earlier file.
    val profileFile = File(cacheDir, profile.name + ".bpf")
    val encoded = profileContent.encode()
    profileFile.writeBytes(encoded)

    val shareProfileUri =
        FileProvider.getUriForFile(this, "$packageName.cache", profileFile)

    withContext(Dispatchers.Main) {
        startActivity(createSendFileIntent(shareProfileUri))
    }
}

private fun Context.createSendFileIntent(uri: Uri): Intent {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "application/octet-stream"
    // Lets the receiving app read the shared URI without holding a permission of its own.
    shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
    return Intent.createChooser(
        shareIntent, getString(com.google.android.material.R.string.abc_shareactionprovider_share_with)
    )
}

fun FragmentActivity.shareProfileURL(profile: Profile) {
    val url = Libbox.generateRemoteProfileImportLink(profile.name, profile.typed.remoteURL)
    // Asks for a square matrix 256 dp wide, converted to pixels.
    val qrSize = dp2px(256)
    val qrColor = getAttrColor(
        this, com.blacksquircle.ui.editorkit.R.attr.colorPrimary
    )
    val writer = QRCodeWriter()
    val bitMatrix = writer.encode(
        url, BarcodeFormat.QR_CODE, qrSize, qrSize, null
    )

    val w = bitMatrix.width
    val h = bitMatrix.height
    val pixels = IntArray(w * h)
    for (y in 0 until h) {
        val offset = y * w
        for (x in 0 until w) {
            // Set modules take the theme's primary colour, and the rest stay transparent.
            pixels[offset + x] = if (bitMatrix[x, y]) qrColor else Color.TRANSPARENT
        }
    }
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(pixels, 0, qrSize, 0, 0, w, h)
    MaterialAlertDialogBuilder(this)
        .setView(ImageView(this).apply { setImageBitmap(bitmap) })
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
