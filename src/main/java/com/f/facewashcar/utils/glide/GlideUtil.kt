/*
 * Image loader that starts one new thread per call to fetch and decode the URL. The result is
 * posted to the main looper because views must be touched there, and failures are only logged.
 */
package com.f.facewashcar.utils.glide

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.util.Log
import android.widget.ImageView

import java.net.URL

import kotlin.concurrent.thread

object GlideUtil {

    // Decoded off the main thread, set on it; the placeholder (when not 0) shows until then.
    fun load(context: Context, url: String, imageView: ImageView, placeholder: Int) {
        if (placeholder != 0) {
            imageView.setImageResource(placeholder)
        }
        val handler = Handler(context.mainLooper)
        thread {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                // A stream that is not an image decodes to null, which leaves the placeholder or
                // the previous image in place.
                handler.post { bitmap?.let { imageView.setImageBitmap(it) } }
            } catch (e: Exception) {
                Log.e("GlideUtil", "cannot load $url", e)
            }
        }
    }
}
