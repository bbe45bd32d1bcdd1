// Stand-in for the xldutils library's BaseApplication (not served): an Application whose
// preferences file is named by the subclass.
package cn.sinata.xldutils

import android.app.Application
import android.content.SharedPreferences

abstract class BaseApplication : Application() {

    abstract fun setSharedPreferencesName(): String

    val sharedPreferences: SharedPreferences
        get() = getSharedPreferences(setSharedPreferencesName(), MODE_PRIVATE)
}
