// Stand-in for FastBle's BleException (not served).
package com.clj.fastble.exception

class BleException(val description: String) {
    override fun toString() = "BleException: $description"
}
