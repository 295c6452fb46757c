/*
 * Toasts the response's "msg" field. JSONObject's get operator throws a JSONException when that
 * key is absent.
 */
package com.lorvirio.lorvirio.ui

import com.lorvirio.lorvirio.util.Utils

import org.json.JSONObject

class ToastResponseRunnable(
    private val activity: MainActivity,
    private val response: JSONObject
) : Runnable {
    override fun run() {
        Utils.toast(activity, response["msg"].toString())
    }
}
