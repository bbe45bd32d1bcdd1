// Stand-in for FastBle's BleScanRuleConfig (not served): the scan rule's settings.
package com.clj.fastble.scan

class BleScanRuleConfig(val scanTimeOut: Long, val isAutoConnect: Boolean) {

    class Builder {
        private var scanTimeOut = 10000L
        private var autoConnect = false

        fun setScanTimeOut(timeOut: Long) = apply { scanTimeOut = timeOut }

        fun setAutoConnect(autoConnect: Boolean) = apply { this.autoConnect = autoConnect }

        fun build() = BleScanRuleConfig(scanTimeOut, autoConnect)
    }
}
