// Stand-in for FastBle's BleScanRuleConfig (not served); the BleManager stand-in does not scan,
// so it keeps no settings.
package com.clj.fastble.scan

class BleScanRuleConfig {

    class Builder {
        fun setScanTimeOut(timeOut: Long) = this

        fun setAutoConnect(autoConnect: Boolean) = this

        fun build() = BleScanRuleConfig()
    }
}
