package com.f.facewashcar

import android.os.Looper

import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Not a test: starts the app in its host for -Dseconds=N (see README). */
@RunWith(RobolectricTestRunner::class)
class AppRun {

    @Test
    fun run() {
        launch()
        val end = System.currentTimeMillis() + System.getProperty("seconds", "30").toLong() * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }
}
