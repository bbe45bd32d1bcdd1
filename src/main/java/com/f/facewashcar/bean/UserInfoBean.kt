/*
 * Stored user info parsed by Gson; data defaults to null and id to 0.
 */
package com.f.facewashcar.bean

class UserInfoBean(val data: DataBean? = null) {
    class DataBean(val id: Int = 0)
}
