/*
 * Posts each request's bytes on its own thread to the hongbao.server base URL plus the path,
 * calling back on that thread; cancelling interrupts the thread.
 */
package com.ralreza.prototype.network

import java.net.URL
import kotlin.concurrent.thread

fun interface Cancelable {
    fun cancel()
}

interface NetCallback {
    fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?)
    fun onFailure(e: Exception?)
}

class NetModel {
    fun request(path: String, data: ByteArray?, callback: NetCallback) = Cancelable(thread {
        try {
            with(URL(System.getProperty("hongbao.server", "http://localhost:8080/") + path).openConnection()) {
                doOutput = true
                outputStream.use { it.write(data ?: ByteArray(0)) }
                val body = inputStream.use { it.readBytes() }
                // A missing code header throws here and is reported through onFailure.
                callback.onSuccess(getHeaderField("code").toInt(), getHeaderField("msg"), body, path)
            }
        } catch (e: Exception) {
            callback.onFailure(e)
        }
    }::interrupt)
}
