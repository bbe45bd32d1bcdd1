// Plain stand-in for the JPush push service, which can't be had here: it logs and keeps the alias.
package cn.jpush.android.api

import android.content.Context
import android.util.Log

object JPushInterface {
    var alias: String? = null
        private set

    fun setDebugMode(debug: Boolean) {
    }

    fun init(context: Context) {
        Log.i("JPushInterface", "push stand-in started")
    }

    fun setAlias(context: Context, sequence: Int, alias: String) {
        this.alias = alias
        Log.i("JPushInterface", "alias $alias (sequence $sequence)")
    }
}
