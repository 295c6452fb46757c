/*
 * Downloads one library file named by a JSON "response" extra into the app-private "libs"
 * directory, showing progress, and on success records its version and opens MainActivity. A
 * background thread parses link, filename, dl_text, version and size, then a main-thread coroutine
 * calls downloadFileToLib, which streams the URL on the IO dispatcher and hops to Main for each UI
 * update. After a true result, the file length is checked against the size field; only on a match
 * is the version written to lgc_version under the directory stored in MMKV, and the
 * update_checked_lib flag set. downloadFileToLib1 streams the same way but launches
 * fire-and-forget and gives the caller no result.
 */
package com.lorvirio.lorvirio.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvirio.lorvirio.R
import com.lorvirio.lorvirio.util.MainUtils
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class download_libs: AppCompatActivity() {

    /**
     * Default MMKV store, read for current_setting_libs_dir and written with update_checked_lib
     * after a verified download.
     */
    var GMMKV = MMKV.defaultMMKV()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_libs)
        supportActionBar?.hide()
        // Iniciar el hilo que descarga el archivo indicado en la respuesta recibida.
        Thread {
            val jsonString = intent.getStringExtra("response")

            // A missing extra parses as "{}", so getString("link") throws JSONException, which is
            // not caught on this thread.
            val response = JSONObject(jsonString ?: "{}")
            val link = response.getString("link")
            val filename = response.getString("filename")
            val dl_text = response.getString("dl_text")
            val version = response.getString("version")
            // The size arrives as a JSON string; a non-numeric value throws NumberFormatException
            // here.
            val serverFileSize = response.getString("size").toLong()

            val setting_dir = GMMKV.decodeString("current_setting_libs_dir")
            val destinationDir = this.getDir("libs", Context.MODE_PRIVATE)
            val destinationFile = File(destinationDir, filename)
            // Keeps the target inside the libs directory: "a.so" resolves to <libs>/a.so and
            // passes, while "../a.so" resolves outside it, so the thread returns with nothing
            // shown or downloaded.
            if (!destinationFile.canonicalPath.startsWith(destinationDir.canonicalPath + File.separator)) {
                return@Thread
            }


            // The directory must exist before FileOutputStream opens a file in it.
            if (!destinationDir.exists()) {
                destinationDir.mkdirs()
            }

            // Runs on Main so the views can be touched; downloadFileToLib suspends while it works
            // on IO, so the UI thread is not blocked.
            GlobalScope.launch(Dispatchers.Main) {
                findViewById<ProgressBar>(R.id.download_libs_progress_bar).visibility = View.VISIBLE
                val downloadSuccess = downloadFileToLib(this@download_libs,link, destinationFile,dl_text)
                findViewById<ProgressBar>(R.id.download_libs_progress_bar).visibility = View.GONE

                if (downloadSuccess) {
                    // Verificar el tamaño de los archivos
                    val destinationFile = File(MainUtils.getLibsFile(this@download_libs), filename)
                    // File.length() is 0 for a missing file, so a file absent from this directory
                    // fails the comparison. For example, size "2048" with a 2048-byte file
                    // proceeds; any other length leaves the activity showing its last message.
                    val destinationFileLength = destinationFile.length()
                    if (serverFileSize == destinationFileLength) {
                        val filePath = "$setting_dir/lgc_version"
                        val file = File(filePath)
                        // writeText replaces any previous contents with the new version string.
                        file.writeText(version)
                        // Archivos Ok.
                        startActivity(Intent(this@download_libs, MainActivity::class.java))
                        GMMKV.encode("update_checked_lib", true)
                    }

                }
            }

        }.start()
    }


    /**
     * Returns true only when the bytes on disk equal Content-Length, or when the server sent no
     * length. It returns false on a non-200 status or any exception, each time with a message in
     * download_libs_textPercent.
     */
    suspend fun downloadFileToLib(context: Context, urlString: String, filePath: File, displayFileName: String): Boolean = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        var input: InputStream? = null
        var output: FileOutputStream? = null

        try {
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.connect()

            // Check for HTTP errors
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                withContext(Dispatchers.Main) {
                    findViewById<TextView>(R.id.download_libs_textPercent).text = "Server returned HTTP ${connection.responseCode} ${connection.responseMessage}"
                }
                return@withContext false
            }

            // contentLength is -1 when the length is unknown or larger than Int.MAX_VALUE, which
            // makes progress stay at 0.
            val fileLength = connection.contentLength
            val fileLengthLong = connection.contentLength.toLong()
            input = connection.inputStream
            output = FileOutputStream(filePath)

            val data = ByteArray(1024)
            var total: Long = 0
            var count: Int

            while (input.read(data).also { count = it } != -1) {
                total += count
                output.write(data, 0, count)
                // The product is computed in Long, so it cannot overflow; for example, 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                val progress: Int = if (fileLength > 0) (total * 100 / fileLength).toInt() else 0

                // Update progress on the main thread
                withContext(Dispatchers.Main) {
                    findViewById<TextView>(R.id.download_libs_textPercent).text = "Downloading $displayFileName $progress%"
                    findViewById<ProgressBar>(R.id.download_libs_progress_bar).progress = progress
                }
            }

            // Closing before length() makes every written byte count; the extra closes in finally
            // do nothing further.
            output.close()
            input.close()

            val downloadedFileSize = filePath.length()
            // A reply without a length (-1, as a chunked one gives) is checked only by the caller.
            val expectedSize = if (fileLengthLong > 0) fileLengthLong else downloadedFileSize

            // Display file size validation message on the main thread
            withContext(Dispatchers.Main) {
                if (downloadedFileSize == expectedSize) {
                    findViewById<TextView>(R.id.download_libs_textPercent).text = "File downloaded successfully"
                } else {
                    findViewById<TextView>(R.id.download_libs_textPercent).text = "There was an error downloading the file. Restart App."
                }
            }

            // The value returned to the caller is the same comparison that chose the message shown
            // above.
            return@withContext downloadedFileSize == expectedSize
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                findViewById<TextView>(R.id.download_libs_textPercent).text = "Download failed: ${e.message}"
            }
            return@withContext false
        } finally {
            // Runs on every exit path, including the early return for a bad status.
            connection?.disconnect()
            input?.close()
            output?.close()
        }
    }


    /**
     * Returns at once; the outcome appears only in the text view, since no value or callback
     * reaches the caller.
     */
    fun downloadFileToLib1(context: Context, urlString: String, filePath: File, displayFileName: String) {
        GlobalScope.launch(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            var input: InputStream? = null
            var output: FileOutputStream? = null

            try {
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection
                connection.connect()

                // Check for HTTP errors
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    // Each UI update is a separate launch, so it may run after the IO loop has
                    // already moved on.
                    GlobalScope.launch(Dispatchers.Main) {
                        findViewById<TextView>(R.id.download_libs_textPercent).text = "Server returned HTTP ${connection.responseCode} ${connection.responseMessage}"
                    }
                    return@launch
                }

                val fileLength = connection.contentLength
                val fileLengthLong = connection.contentLength.toLong()
                input = connection.inputStream
                output = FileOutputStream(filePath)

                val data = ByteArray(1024)
                var total: Long = 0
                var count: Int

                while (input.read(data).also { count = it } != -1) {
                    total += count
                    output.write(data, 0, count)
                    val progress: Int = if (fileLength > 0) (total * 100 / fileLength).toInt() else 0

                    // Update progress on the main thread
                    GlobalScope.launch(Dispatchers.Main) {
                        // Already on the main dispatcher, so runOnUiThread executes the block
                        // immediately.
                        runOnUiThread {
                            findViewById<TextView>(R.id.download_libs_textPercent).text = "Downloading $displayFileName $progress%"
                            findViewById<ProgressBar>(R.id.download_libs_progress_bar).progress = progress
                        }
                    }
                }

                output.close()
                input.close()

                val downloadedFileSize = filePath.length()
                // As above, a reply with no length falls back to the downloaded size, so that
                // check always matches.
                val expectedSize = if (fileLengthLong > 0) fileLengthLong else downloadedFileSize

                // Display file size validation message on the main thread
                GlobalScope.launch(Dispatchers.Main) {
                    if (downloadedFileSize == expectedSize) {
                        findViewById<TextView>(R.id.download_libs_textPercent).text = "File downloaded successfully"
                    } else {
                        // The mismatch message differs from downloadFileToLib's, which asks the
                        // user to restart.
                        findViewById<TextView>(R.id.download_libs_textPercent).text = "Downloaded file size does not match the server file size"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<TextView>(R.id.download_libs_textPercent).text = "Download failed: ${e.message}"
                }
            } finally {
                connection?.disconnect()
                input?.close()
                output?.close()
            }
        }
    }

}
