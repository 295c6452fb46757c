/*
 * Launches the app through the Host rule, signing in first when the lorvirio.email system property
 * names an account. It then watches the main activity until that activity either starts another
 * screen or hides its loading view. The visible texts of whichever screen results are printed by
 * walking its view tree.
 */
package com.lorvirio.lorvirio

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvirio.lorvirio.ui.LoginActivity
import com.lorvirio.lorvirio.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start command (see README): the API stand-in, then the app under Robolectric as a
 * launcher starts it; prints the screen the user sees first and the visible texts on it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val host = Host()

    @Test
    fun start() {
        System.getProperty("lorvirio.email")?.let { host.signIn(it) }
        val main = host.launch()
        val loading = main.findViewById<View>(R.id.main_activity_loading)
        var screen: Activity = main
        host.waitFor("first screen", 30000) {
            val next = shadowOf(host.app).peekNextStartedActivity()
            // Robolectric records started activities without running them. So any start other than
            // the main activity is built and set up here, and it becomes the screen to print.
            if (next != null && next.component?.className != MainActivity::class.java.name) {
                screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            }
            screen !== main || loading.visibility == View.GONE
        }
        Thread.sleep(1000)
        host.idle()
        println("Screen: ${screen.javaClass.simpleName}")
        print(screen.window.decorView)
        if (screen is LoginActivity) println("(sign in as player@lorvirio.test / secret123: add -Dlorvirio.email=player@lorvirio.test)")
    }

    /**
     * Walks the tree depth first. isShown is false once any ancestor is hidden, so a hidden group
     * skips its whole subtree.
     */
    private fun print(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
