/*
 * Delivers posted messages on the main looper to whichever callback is currently set; while no
 * callback is set, arriving messages are dropped.
 */
package com.ralreza.library.base

import android.os.*

class YHandler : Handler(Looper.getMainLooper()) {
    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) { this.callback = callback }

    fun removeCallback() { callback = null }

    fun sendMessage(what: Int, obj: Any?) = obtainMessage(what, obj).sendToTarget()

    override fun handleMessage(msg: Message) { callback?.handleMessage(msg) }
}
