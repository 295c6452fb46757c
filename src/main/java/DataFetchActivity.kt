/*
 * An activity that, once the superclass has restored its state in onCreate, calls fetchData; a
 * progress bar and two text views are held as late-initialized fields.
 */
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class DataFetchActivity : AppCompatActivity() {

    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView
    private lateinit var progressPercentage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fetchData()
    }

    private fun fetchData() {
    }
}
