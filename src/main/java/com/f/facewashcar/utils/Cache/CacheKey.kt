/*
 * SharedPreferences-backed cache in which missing keys read as "". User info is stored as JSON
 * under "userInfo" and parsed on every call, and voice URLs sit under "video" plus the type
 * number.
 */
package com.f.facewashcar.utils.Cache

import com.f.facewashcar.base.MyApplication
import com.f.facewashcar.bean.UserInfoBean
import com.google.gson.Gson

object CacheKey {
    private val sp get() = MyApplication.appContext!!.sharedPreferences

    fun getKeyStr(key: String): String = sp.getString(key, "") ?: ""

    fun putKeyStr(key: String, value: String) = sp.edit().putString(key, value).apply()

    /**
     * Gson returns null for an empty string, hence the empty fallback.
     */
    fun getUserInfo(): UserInfoBean = Gson().fromJson(getKeyStr("userInfo"), UserInfoBean::class.java) ?: UserInfoBean()

    /**
     * 未登录时为 ""
     */
    fun getUserId(): String = getUserInfo().data?.id?.toString() ?: ""

    /**
     * 该类型语音提示的地址
     */
    fun getVideo(type: Int): String = getKeyStr("video$type")
}
