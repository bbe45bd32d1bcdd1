/*
 * Sets up push, crash reporting, a TCP socket and Bluetooth at startup. It then keeps two
 * self-rescheduling main-thread loops running: one asks the server every 60 seconds whether the
 * logged-in worker is inside the service area, and one, started when the socket connects, sends a
 * heartbeat and the last known position every 15 seconds. Activities are recorded in creation
 * order through the lifecycle callbacks, so that server replies and socket messages can be shown
 * on the newest one. Socket messages arrive off the main thread and are reposted to the main
 * looper before they touch any activity.
 */
package com.f.facewashcar.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import cn.jpush.android.api.JPushInterface
import cn.sinata.rxnetty.NettyClient
import cn.sinata.rxnetty.OnConnectListener
import cn.sinata.rxnetty.OnMessageListener
import cn.sinata.xldutils.BaseApplication
import cn.sinata.xldutils.utils.sysErr

import com.amap.api.location.AMapLocation
import com.amap.api.track.AMapTrackClient
import com.f.facewashcar.bean.HeartBean
import com.f.facewashcar.bean.WorkerHintBean
import com.f.facewashcar.netUtls.Api
import com.f.facewashcar.netUtls.callNet
import com.f.facewashcar.netUtls.getMapByAny
import com.f.facewashcar.ui.main.GetHintActivity
import com.f.facewashcar.ui.main.GetOrderActivity
import com.f.facewashcar.utils.AudioRecoderUtils
import com.f.facewashcar.utils.BlueUtil
import com.f.facewashcar.utils.Cache.CacheKey
import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import com.xuexiang.xui.XUI

import java.security.SecureRandom

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession

import org.json.JSONObject

class MyApplication : BaseApplication(), Application.ActivityLifecycleCallbacks {

    var isDebug = false

    lateinit var aMapTrackClient: AMapTrackClient
    /**
     * Created lazily in sendHeart and used only for the heartbeat loop.
     */
    var heartHandler: Handler? = null
    var hintHandler: Handler? = null
    /**
     * Time of the last socket message accepted while logged in; sendHeart compares against it and
     * also resets it.
     */
    var currentTime = System.currentTimeMillis()
    override fun onCreate() {
        super.onCreate()
        // Assigned first so that the companion's instance getter and any callback fired by the
        // following initialisations find this object.
        appContext = this
        handleSSLHandshake()
        XUI.init(this)
        registerActivityLifecycleCallbacks(this)
        initJpush()
        initSocket()
        // Starts its own 60-second loop at once. With no cached user id the request is skipped but
        // the loop still reschedules, so checks begin after a login stores an id.
        callHint()
        BlueUtil.initBlue {
        }
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);
    }

    private fun initJpush() {
        // 开启日志
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
    }

    /**
     * Must run after login has cached the user info. Does nothing when data is null. The user id
     * serves both as the request sequence number and, as text, as the alias.
     */
    fun loginEnd() {
        val userInfo = CacheKey.getUserInfo()
        if (userInfo.data != null) {
            JPushInterface.setAlias(this, userInfo.data.id, userInfo.data.id.toString())
        }
    }

    /**
     * Added in onActivityCreated and removed in onActivityDestroyed, so the last element is the
     * most recently created activity still alive, which is not necessarily the one in the
     * foreground.
     */
    private val activities: ArrayList<Activity> = ArrayList()


    override fun setSharedPreferencesName(): String {
        return TAG
    }

    fun callHint() {
        val map = getMapByAny()
        if (CacheKey.getUserId().isNotEmpty()) {

            map["workerId"] = CacheKey.getUserId()
            // If no activity is alive the reply is ignored. Outside the service area,
            // GetHintActivity only plays a sound, any other MyBaseActivity shows the hint, and
            // other activity types get nothing.
            callNet(this, Api.judgeWorkerInServiceArea, map, { output ->
                val bean = Gson().fromJson(output, WorkerHintBean::class.java)
                if (activities.size == 0) {
                    return@callNet
                }
                val activity = activities.get(activities.size - 1)
                if (!bean.data.isInServiceArea) {
                    if (activity is GetHintActivity) {
                        AudioRecoderUtils().startplayMusic(appContext, CacheKey.getVideo(15))
                    } else {
                        (activity as? MyBaseActivity)?.showHint()
                    }

                }


            }
            )
        }
        if (hintHandler == null) {
            hintHandler = Handler(Looper.getMainLooper())
        }
        // Nothing cancels the pending post, so every extra call from outside adds another
        // 60-second chain.
        hintHandler?.postDelayed({ callHint() }, 60000) //每60秒检查一次 是否在服务区

    }

    private fun startLocation() {
        // A latitude of -1.0 is what the location getter returns when no fix is stored, so nothing
        // is sent until aMapLocation is set.
        if (CacheKey.getUserId().isEmpty() || location.latitude == -1.0) {
            return
        }
        val map = getMapByAny()
        map["workerId"] = CacheKey.getUserId()
        map["lon"] = location.longitude
        map["lat"] = location.latitude

        callNet(this, Api.updatePosition, map, { },
                { output ->
                    sysErr("发送位置信息成功 lat = " + location.latitude + " lng" + location.longitude)
                })

    }

    private fun initSocket() {
        NettyClient.getInstance().init(this, "socket.example", 8888, true)
        NettyClient.getInstance().addOnMessageListener(object : OnMessageListener {
            override fun onMessageReceived(s: String?) {
                try {
                    Log.e("socket_message_by", s!!)
                    // When logged out, messages are logged and then dropped, and currentTime is
                    // not refreshed.
                    if (!isLogin) {
                        return
                    }
                    currentTime = System.currentTimeMillis()

                    // Invalid JSON throws here, on the socket thread; the catch below drops that
                    // message.
                    val json = JSONObject(s)
                    val method = json.optString("method")
                    Handler(Looper.getMainLooper()).post {
                        val data = json.optString("data")
                        // A message without a code defaults to -1 and is only logged as an error.
                        val code = json.optInt("code", -1)
                        if (code == 200) {
                            when (method) {
                                "NEWORDER" -> {
                                    // With an empty list, index -1 gives null: the sound still
                                    // plays, and the safe cast below then skips showOrder.
                                    val activity = activities.getOrNull(activities.size - 1)
                                    AudioRecoderUtils().startplayMusic(appContext, CacheKey.getVideo(11))
                                    if (activity is GetHintActivity) {
                                        return@post
                                    }
                                    if (activity is GetOrderActivity) {
                                        activity.showOrder(data)
                                    } else {
                                        (activity as? MyBaseActivity)?.showOrder(data)
                                    }

                                }
                                "CANCELORDER" -> {
                                    //订单取消
                                    AudioRecoderUtils().startplayMusic(this@MyApplication, CacheKey.getVideo(12))

                                }
                                "NEWER" -> {
                                    AudioRecoderUtils().startplayMusic(this@MyApplication, CacheKey.getVideo(13))

                                }
                                else -> {

                                }
                            }


                        } else {
                            sysErr("socket return code ===" + code)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        NettyClient.getInstance().setOnConnectListener(object : OnConnectListener {
            override fun onConnected() {
                // Every connect or reconnect calls sendHeart, which schedules the next beat
                // itself.
                sendHeart()
            }
        })
    }


    private fun sendHeart() {
        if (CacheKey.getUserId() != "") {
            Log.i(TAG, "sendHeart: userId === " + CacheKey.getUserId())
            val bean = HeartBean()
            bean.data = HeartBean.DataBean()
            NettyClient.getInstance().sendMessage(Gson().toJson(bean))
            startLocation()

            if (heartHandler == null) {
                heartHandler = Handler(mainLooper)
            }
            // Clears any pending beat before the one posted at the end, so a reconnect while the
            // loop runs replaces the chain instead of doubling it.
            heartHandler!!.removeCallbacksAndMessages(null)
            heartCount++
            if ((System.currentTimeMillis() - currentTime) / 1000 > 90) {
                currentTime = System.currentTimeMillis()
                NettyClient.getInstance().checkNettyState()
            }
        }
        // Without a user id the loop keeps ticking every 15 s without sending anything, so
        // heartbeats start once a login stores an id.
        if (heartHandler == null) {
            heartHandler = Handler(mainLooper)
        }
        heartHandler!!.postDelayed({ sendHeart() }, 15 * 1000L)
    }

    fun handleSSLHandshake() {
        try {
            // Null managers make the context use the default key and trust managers. The new
            // hostname verifier only delegates to the previous default. Any exception leaves the
            // existing defaults in place.
            val sc = SSLContext.getInstance("TLS")
            // null: 用系统默认的证书校验
            sc.init(null, null, SecureRandom())
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
            val verifier = HttpsURLConnection.getDefaultHostnameVerifier()
            HttpsURLConnection.setDefaultHostnameVerifier(object : HostnameVerifier {
                override fun verify(hostname: String, session: SSLSession): Boolean {
                    return verifier.verify(hostname, session)
                }
            })
        } catch (ignored: Exception) {
        }
    }


    /**
     * 生命周期
     */
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {

    }


    companion object {
        private val TAG = "MyApplication"
        /**
         * Before onCreate has set appContext, this getter builds a MyApplication with its
         * constructor and stores it.
         */
        val instance: MyApplication?
            get() {
                if (appContext == null) {
                    appContext = MyApplication()
                }
                return appContext
            }
        var appContext: MyApplication? = null
        /**
         * Starts as true, so socket messages are handled until something sets it false.
         */
        var isLogin: Boolean = true

        var aMapLocation: AMapLocation? = null

        /**
         * Incremented on each heartbeat that is sent with a user id; it is not read in this class.
         */
        var heartCount: Int = 0
        /**
         * Never returns null. With no stored fix, each call builds a new object with both
         * coordinates at -1.0, which startLocation treats as having no position.
         */
        val location: AMapLocation
            get() {
                if (aMapLocation == null) {
                    val location = AMapLocation("")
                    location.latitude = -1.0
                    location.longitude = -1.0
                    return location
                }

                return aMapLocation!!

            }
    }


}
