/*
 * Endpoint URLs, each built by appending a path to BASE_URL as a compile-time constant.
 */
package com.f.facewashcar.netUtls

object Api {
    const val BASE_URL = "http://api.example:8080/"
    const val judgeWorkerInServiceArea = BASE_URL + "worker/judgeWorkerInServiceArea"
    const val updatePosition = BASE_URL + "worker/updatePosition"
}
