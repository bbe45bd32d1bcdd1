// Stand-in for FastBle's BleDevice (not served): a BluetoothDevice and its MAC.
package com.clj.fastble.data

import android.bluetooth.BluetoothDevice

class BleDevice(val device: BluetoothDevice) {
    val mac: String
        get() = device.address
}
