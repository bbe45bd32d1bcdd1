/*
 * Plays a URL with a new MediaPlayer on each call, prepared asynchronously. The player starts once
 * prepared and is released on completion, or at once when setup throws.
 */
package com.f.facewashcar.utils

import android.content.Context
import android.media.MediaPlayer
import android.util.Log

class AudioRecoderUtils {

    /**
     * 播放语音；地址有误只记日志
     */
    fun startplayMusic(context: Context?, url: String) {
        val player = MediaPlayer()
        try {
            player.setDataSource(url)
            player.setOnPreparedListener { it.start() }
            player.setOnCompletionListener { it.release() }
            player.prepareAsync()
        } catch (e: Exception) {
            Log.e("AudioRecoderUtils", "cannot play '$url'", e)
            player.release()
        }
    }
}
