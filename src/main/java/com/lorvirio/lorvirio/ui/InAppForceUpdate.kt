/*
 * Shows a full-screen update screen that asks the server for the latest build for this device's
 * CPU architecture as soon as it is created. It downloads the returned APK into the app's cache
 * folder and hands it to the system installer. fUpdate runs the whole chain on one worker thread:
 * the JSON reply gives a file name and link, pathInFolder checks the name, downloadFile streams
 * the bytes while posting progress to the UI thread, and installApk runs only if the file exists
 * afterwards. An exception thrown anywhere in fUpdate's chain ends it with a "Failed to update"
 * toast.
 */
package com.lorvirio.lorvirio.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.lorvirio.lorvirio.R
import com.lorvirio.lorvirio.Urls
import com.lorvirio.lorvirio.util.MainUtils
import com.lorvirio.lorvirio.util.Utils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class InAppForceUpdate  : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_force_update)
        supportActionBar?.hide()

        fUpdate()
    }

    /**
     * Downloads the latest APK for this device's architecture and starts its installation
     */
    fun fUpdate() {
        // The raw os.arch value is appended as the arch query parameter without escaping.
        val arch = System.getProperty("os.arch")
        val thread = Thread {
            try {
                val response = JSONObject(
                    MainUtils.getRequestBase(
                        Urls.baseApiUrl("/get-latest-version") +
                                "?arch=" + arch
                    )
                )

                // Any status other than "success" ends the thread with no message, while a missing
                // key makes get throw JSONException, which the catch below turns into the toast.
                if (response.get("status").toString() == "success") {
                    val apkName = response.get("filename").toString()
                    val apkLink = response.get("link").toString()
                    // The file name comes from the server, so it is checked here before any file
                    // is touched; a rejected name throws and ends in the toast.
                    val apkPath = pathInFolder(MainUtils.getCacheFilesPath(this), apkName)

                    // Runs before the download starts, so whatever it does to the cache folder
                    // cannot touch the new APK.
                    Utils.clearFolder(MainUtils.getCacheFilesPath(this))

                    // runBlocking holds this worker thread until downloadFile returns, so the
                    // exists check below sees the finished result, and the UI thread itself is not
                    // held.
                    runBlocking {
                        downloadFile(
                            apkLink,
                            apkPath
                        )
                    }

                    // downloadFile catches its own errors, so this check is what stops an install
                    // after a failed download.
                    if (File(apkPath).exists()) {
                        installApk(this, apkPath)
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Utils.toast(this, "Failed to update")
                }
            }
        }
        thread.start()
    }

    /**
     * Both paths are resolved canonically, so ".." segments and symbolic links are followed before
     * comparing. For a cache folder /c, "app.apk" gives /c/app.apk and passes, while "../app.apk"
     * resolves to /app.apk, fails the prefix test and throws. The separator in the prefix also
     * rejects a sibling such as /cx/app.apk.
     */
    private fun pathInFolder(folderPath: String, name: String): String {
        val folder = File(folderPath).canonicalFile
        val target = File(folder, name).canonicalFile
        if (!target.path.startsWith(folder.path + File.separator)) {
            throw IllegalArgumentException("Invalid file name: $name")
        }
        // Returns the path built from the unresolved inputs, not the canonical one used for the
        // check.
        return "$folderPath/$name"
    }

    suspend fun downloadFile(urlString: String, destinationPath: String) {
        val file = File(destinationPath)
        if (file.exists()) {
            file.deleteOnExit()
        }

        var connection: HttpURLConnection? = null
        var input: InputStream? = null
        var output: FileOutputStream? = null

        try {
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.connect()

            val folder = File(destinationPath).parentFile
            if (!folder.exists()) {
                folder.mkdirs()
            }

            // contentLength is -1 when the server sends no length, and the progress formula below
            // then reports 0%.
            val fileLength = connection.contentLength

            input = connection.inputStream
            output = FileOutputStream(destinationPath)

            val buffer = ByteArray(1024)
            var total: Long = 0
            var bytesRead: Int
            while (true) {
                bytesRead = input.read(buffer)
                if (bytesRead == -1) {
                    break
                }
                total += bytesRead
                output.write(buffer, 0, bytesRead)

                // Multiplying before dividing keeps integer Long arithmetic from rounding to zero,
                // so 500,000 of 2,000,000 bytes gives 100*500000/2000000 = 25.
                val progress = if (fileLength > 0) (100 * total/fileLength).toInt() else 0
                // Posted once per 1024-byte read, looking the views up again each time.
                runOnUiThread{
                    findViewById<TextView>(R.id.textPercent).text = "Downloading Lorvirio... $progress%"
                    findViewById<ProgressBar>(R.id.progress_bar).progress = progress
                }
            }

            // Closing here flushes the file before the success text is shown; the finally block
            // closes both streams again.
            output.close()
            input.close()

            runOnUiThread{
                findViewById<TextView>(R.id.textPercent).text = "Lorvirio downloaded successfully"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A download that breaks off leaves no file, so fUpdate installs nothing.
            output?.close()
            file.delete()
            runOnUiThread{
                findViewById<TextView>(R.id.textPercent).text = "Download failed: ${e.message}"
            }
        } finally {
            // Runs after both success and failure, and repeats the earlier closes on streams that
            // may already be closed.
            connection?.disconnect()
            input?.close()
            output?.close()
        }
    }

    fun installApk(context: Context, apkFilePath: String) {
        val apkFile = File(apkFilePath)
        // getUriForFile needs a provider with this authority declared in the manifest whose paths
        // cover the cache folder; otherwise it throws IllegalArgumentException, which ends in
        // fUpdate's toast.
        val apkUri: Uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apkFile)

        // Get the PackageManager instance
        val packageManager: PackageManager = context.packageManager

        // Create an intent to query the system for the app that can handle ACTION.VIEW intent
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        // Query the system for the app that can handle this intent
        val resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        val packageName = resolveInfo?.activityInfo?.packageName

        // Grant temporary read permission to the content URI for the app package name
        context.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Start the installation through a generic ACTION.VIEW intent in a new task
        val installIntent = Intent(Intent.ACTION_VIEW)
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // FLAG_ACTIVITY_NEW_TASK lets the install start from any Context, including a non-activity
        // one.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(installIntent)
    }

    /**
     * Left empty so the back key cannot leave the update screen.
     */
    override fun onBackPressed() {}
}
