/*
 * Robolectric tests of the socket link to the test server: the heartbeat with the worker id,
 * posting the AMap location, and NEWORDER, CANCELORDER and NEWER pushes that play voices or open
 * and update the order screen. They also check the push alias set at login end.
 */
package com.f.facewashcar

import android.view.ViewGroup
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.amap.api.location.AMapLocation
import com.f.facewashcar.base.MyApplication
import com.f.facewashcar.ui.main.GetOrderActivity
import com.f.facewashcar.utils.Cache.CacheKey

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SocketTest {

    /** Logs worker 8 in and waits until its heartbeat reaches the server. */
    private fun connect() {
        // The shared server keeps positions and messages across tests, so both are cleared before
        // logging in.
        testServer.positions.remove("8")
        testServer.received.clear()
        login(8)
        // Steps the clock 15 s a round so heartbeats fire; workerId travels as a JSON string.
        assertTrue(idleUntil(15) { testServer.received.any { "\"workerId\":\"8\"" in it } })
    }

    @Test
    fun heartbeatReachesTheServerAndPostsThePosition() {
        MyApplication.aMapLocation = AMapLocation("").apply { latitude = 30.5; longitude = 120.5 }
        connect()
        assertTrue(idleUntil { testServer.positions["8"] == 30.5 to 120.5 })
        // Cleared so later tests send no position.
        MyApplication.aMapLocation = null
    }

    @Test
    fun pushesShowTheOrderAndPlayVoices() {
        val played = recordVoices()
        for (type in 11..13) CacheKey.putKeyStr("video$type", "v$type")
        connect()
        // Pushes without data only play v11.
        for (n in 1..2) {
            testServer.broadcast("""{"code":200,"method":"NEWORDER"}""")
            assertTrue(idleUntil { played.size == n })
            Robolectric.buildActivity(android.app.Activity::class.java).setup()
        }
        // With the launcher guide up, a NEWORDER carrying data must open the order screen with
        // that data.
        val guide = launch()
        testServer.broadcast("""{"code":200,"method":"NEWORDER","data":"order 1"}""")
        assertTrue(idleUntil { shadowOf(guide).peekNextStartedActivity() != null })
        val order = Robolectric.buildActivity(GetOrderActivity::class.java, shadowOf(guide).nextStartedActivity).setup().get()
        val text = order.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("order 1", text.text.toString())
        testServer.broadcast("""{"code":200,"method":"NEWORDER","data":"order 2"}""")
        assertTrue(idleUntil { text.text.toString() == "order 2" })
        testServer.broadcast("""{"code":500,"method":"NEWORDER","data":"order 3"}""")
        testServer.broadcast("""{"code":200,"method":"CANCELORDER"}""")
        testServer.broadcast("""{"code":200,"method":"NEWER"}""")
        // Four v11 come from the two loop pushes and two of the three order pushes; CANCELORDER
        // and NEWER add v12 and v13.
        assertTrue(idleUntil { played.size == 6 })
        assertEquals(listOf("v11", "v11", "v11", "v11", "v12", "v13").map { voice(it) }, played)
        assertEquals("order 2", text.text.toString())
        // Later orders reuse the open order screen, so it starts nothing.
        assertNull(shadowOf(order).peekNextStartedActivity())
    }

    @Test
    fun loginEndSetsThePushAlias() {
        login(8)
        MyApplication.appContext!!.loginEnd()
        assertEquals("8", JPushInterface.alias)
    }
}
