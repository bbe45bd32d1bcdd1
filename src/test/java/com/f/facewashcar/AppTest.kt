/*
 * Robolectric tests of the screens against the shared test server: start-up, the guide's dots,
 * pages and remote picture, the skip countdown, an empty guide and the periodic service-area
 * check. Timed work runs only when a test advances the main looper's clock.
 */
package com.f.facewashcar

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.f.facewashcar.base.MyApplication
import com.f.facewashcar.ui.main.*
import com.f.facewashcar.utils.Cache.CacheKey

import java.util.concurrent.TimeUnit.SECONDS

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun hostCreatesTheApplicationFromTheManifest() {
        assertSame(RuntimeEnvironment.getApplication() as MyApplication, MyApplication.appContext)
        login(7)
        // Rerunning onCreate with worker 7 logged in must not throw.
        MyApplication.appContext!!.onCreate()
    }

    @Test
    fun guideShowsADotPerUrlAndThePictureFromTheServer() {
        testServer
        val guide = launch() as GuideActivity
        val dots = guide.findViewById<LinearLayout>(R.id.ll_container)
        // Two guide URLs give two dots and two pages, with the first dot drawn as selected.
        assertEquals(2, dots.childCount)
        assertEquals(2, guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager_gride).adapter!!.count)
        assertEquals(R.drawable.point_select, shadowOf(dots.getChildAt(0).background).createdFromResId)
        val picture = guide.listImage[0].findViewById<ImageView>(R.id.iv_gride)
        // The bitmap is posted back from a loader thread, so the looper is run until it lands.
        assertTrue(idleUntil { picture.drawable is BitmapDrawable })
    }

    @Test
    fun skipCountsDownAndOpensTheOrderScreen() {
        val guide = launch() as GuideActivity
        val skip = guide.listImage[0].findViewById<Button>(R.id.btn_to)
        // Advances the countdown by one tick before its label is checked.
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertEquals("跳过(5)", skip.text)
        assertEquals(View.VISIBLE, skip.visibility)
        skip.performClick()
        assertEquals(GetOrderActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptyListShowsThePlainSkip() {
        // The activity is created without setup, so initView never supplies the URL array and the
        // test passes an empty list itself.
        val guide = Robolectric.buildActivity(GuideActivity::class.java).get()
        guide.setContentView()
        guide.initGuide(emptyList())
        val skip = guide.findViewById<Button>(R.id.btn_to)
        assertEquals(View.VISIBLE, skip.visibility)
        assertEquals("跳过", skip.text)
        skip.performClick()
        assertEquals(GetOrderActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
    }

    @Test
    fun serviceAreaCheckOpensTheHintOrPlaysVoice15() {
        val played = recordVoices()
        // The server is shared across tests, so worker 7's stored position is removed first.
        testServer.positions.remove("7")
        login(7)
        CacheKey.putKeyStr("video15", "v15")
        val order = Robolectric.buildActivity(GetOrderActivity::class.java).setup().get()
        // With no stored position (a non-200 answer), then inside the area, nothing opens.
        for (position in listOf(null, 30.001 to 120.001)) {
            position?.let { testServer.positions["7"] = it }
            // Sixty looper seconds let the check fire; the sleep and the idle let its request
            // thread answer and the posted result run.
            ShadowLooper.idleMainLooper(60, SECONDS)
            Thread.sleep(1000)
            shadowOf(order.mainLooper).idle()
            assertNull(shadowOf(order).peekNextStartedActivity())
        }
        // 0.1 degrees of latitude is about 11 km, outside the 1 km area, so the hint screen must
        // open.
        testServer.positions["7"] = 30.1 to 120.0
        ShadowLooper.idleMainLooper(60, SECONDS)
        assertTrue(idleUntil { shadowOf(order).peekNextStartedActivity()?.component?.className == GetHintActivity::class.java.name })
        assertTrue(played.isEmpty())
        // With a hint screen up, the next outside-area check must play the URL stored as video15.
        Robolectric.buildActivity(GetHintActivity::class.java).setup()
        ShadowLooper.idleMainLooper(60, SECONDS)
        assertTrue(idleUntil { played == listOf(voice("v15")) })
    }
}
