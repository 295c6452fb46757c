package com.lorvirio.lorvirio.ui

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvirio.lorvirio.R
import com.lorvirio.lorvirio.util.MainUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Activity that blocks the app until the user updates: its button opens the update page in a
 * browser, and back presses are ignored so the screen cannot be dismissed that way.
 */
class ForceUpdate : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)

        // The ?. skips hiding when the current theme supplies no action bar.
        supportActionBar ?.hide();

        // The JVM architecture name (for example "aarch64") is put into the update link's arch
        // parameter, so the page receives the device's CPU architecture.
        val arch = System.getProperty("os.arch")

        val forceUpdateBtn: Button = findViewById(R.id.force_update_btn)
        forceUpdateBtn.setOnClickListener {
            MainUtils.openLinkInBrowser(this, "https://www.update-host.example/update/android?autodownload=true&arch=${arch}");
        }

    }

    /**
     * Returns at once and streams the URL to destinationPath on the IO dispatcher; progress,
     * success and failure are reported only through the textPercent and progress_bar views.
     */
    fun downloadFile(urlString: String, destinationPath: String, context: Context) {
        // Launch the download operation in a background thread using Kotlin Coroutines
        GlobalScope.launch(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null

            try {
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection
                connection.connect()

                // Create the directory if it doesn't exist
                val file = File(destinationPath)
                // Missing parent directories are created first, because opening the
                // FileOutputStream fails if its directory does not exist.
                file.parentFile.run {
                    if (!exists()) {
                        mkdirs()
                    }
                }

                // contentLength is -1 when the server sends no length, which is why the progress
                // below falls back to 0.
                val fileLength = connection.contentLength
                inputStream = connection.inputStream
                outputStream = FileOutputStream(destinationPath)

                val data = ByteArray(1024)
                var total: Long = 0
                var count: Int

                // read fills up to 1024 bytes and returns -1 at end of stream; also keeps count so
                // only the filled part of the buffer is written.
                while (inputStream.read(data).also { count = it } != -1) {
                    total += count
                    outputStream.write(data, 0, count)

                    // Calculate and update the progress
                    val progress = if (fileLength > 0) (total * 100 / fileLength).toInt() else 0
                    // Views may only be touched on the main thread, so each chunk posts its update
                    // there; e.g. 512000 of 1024000 bytes gives 512000*100/1024000 = 50%.
                    GlobalScope.launch(Dispatchers.Main) {
                        findViewById<TextView>(R.id.textPercent).setText("Downloading lorvirio... $progress%")
                        findViewById<ProgressBar>(R.id.progress_bar).progress = progress
                    }
                }

                outputStream.close()
                inputStream.close()

                // Notify the user when the download is complete
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<TextView>(R.id.textPercent).setText("File downloaded successfully")
                }
            } catch (e: Exception) {
                // Any failure, such as a malformed URL, network error or write error, ends up here
                // and its message is shown on screen.
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<TextView>(R.id.textPercent).setText("Download failed: ${e.message}")
                }
            } finally {
                // Runs after both success and failure, so the connection is released either way.
                connection?.disconnect()
                inputStream?.close()
                outputStream?.close()
            }
        }
    }

    /**
     * Not calling super means a back press does nothing and the user stays on this screen.
     */
    override fun onBackPressed() {
        //disable back button
    }
}
