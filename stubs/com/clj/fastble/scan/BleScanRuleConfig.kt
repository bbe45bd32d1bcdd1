// Stand-in for FastBle's BleScanRuleConfig (not served). The replacement BleManager does not scan,
// so the rule's settings are not kept.
package com.clj.fastble.scan

class BleScanRuleConfig {

    class Builder {
        fun setScanTimeOut(timeOut: Long) = this

        fun setAutoConnect(autoConnect: Boolean) = this

        fun build() = BleScanRuleConfig()
    }
}
