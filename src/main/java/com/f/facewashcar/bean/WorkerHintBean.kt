/*
 * Response wrapper holding the isInServiceArea flag of a service-area check.
 */
package com.f.facewashcar.bean

class WorkerHintBean(val data: DataBean) {
    class DataBean(val isInServiceArea: Boolean)
}
