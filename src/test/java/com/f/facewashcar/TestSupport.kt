package com.f.facewashcar

import android.app.Activity
import android.os.Looper

import com.f.facewashcar.utils.Cache.CacheKey

import java.io.File
import java.time.Duration

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

import server.Server

/** The server stand-in, started once for all tests: service area of 1 km around (30, 120). */
val testServer by lazy { Server(30.0, 120.0, 1000.0, File("stubs/server")).start() }

/** Runs the main looper, moving its clock on by stepSeconds each round, until done() or 20 s pass. */
fun idleUntil(stepSeconds: Long = 0, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 20000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(stepSeconds))
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

fun login(id: Int) = CacheKey.putKeyStr("userInfo", """{"data":{"id":$id}}""")

/** The launcher activity that the manifest names, set up as the system would start it. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(launcher, intent).setup().get()
}

/** The data sources of every MediaPlayer from now on. */
fun recordVoices(): List<DataSource> {
    val played = mutableListOf<DataSource>()
    ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo() }
    return played
}

fun voice(url: String): DataSource = DataSource.toDataSource(url)
