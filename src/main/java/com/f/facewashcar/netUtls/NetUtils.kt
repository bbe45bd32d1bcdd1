package com.f.facewashcar.netUtls

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlin.concurrent.thread

import org.json.JSONObject

fun getMapByAny(): HashMap<String, Any> = HashMap()

fun callNet(context: Context, url: String, map: Map<String, Any>, onSuccess: (String) -> Unit) =
    callNet(context, url, map, {}, onSuccess)

// POSTs the map as a form; a body with code 200 goes to onSuccess, else to onFailure, on the main thread.
fun callNet(context: Context, url: String, map: Map<String, Any>, onFailure: (String) -> Unit, onSuccess: (String) -> Unit) {
    val handler = Handler(context.mainLooper)
    thread {
        var body = ""
        val ok = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            val form = map.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value.toString(), "UTF-8") }
            connection.outputStream.use { it.write(form.toByteArray()) }
            body = connection.inputStream.bufferedReader().use { it.readText() }
            JSONObject(body).optInt("code") == 200
        } catch (e: Exception) {
            Log.e("callNet", "$url failed", e)
            false
        }
        handler.post { if (ok) onSuccess(body) else onFailure(body) }
    }
}

// A started countdown giving the seconds left each second, and 0 when it finishes.
fun timeOver(time: Long, onTick: (Int) -> Unit): CountDownTimer = object : CountDownTimer(time, 1000) {
    // Rounded: a tick comes a few ms late, which must not cost a whole second.
    override fun onTick(millisUntilFinished: Long) = onTick(((millisUntilFinished + 500) / 1000).toInt())

    override fun onFinish() {
        cancel()
        onTick(0)
    }
}.start()
