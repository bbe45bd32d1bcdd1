/*
 * Heartbeat payload; DataBean reads workerId from the cache when it is constructed.
 */
package com.f.facewashcar.bean

import com.f.facewashcar.utils.Cache.CacheKey

class HeartBean {
    var method = "HEART"
    var data: DataBean? = null

    class DataBean {
        var workerId = CacheKey.getUserId()
    }
}
