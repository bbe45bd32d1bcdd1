// Stand-in for FastBle's BleManager (not served): a small replacement on Android's Bluetooth LE
// API; no scanning, logs, timeouts. One GATT link a device; callbacks come on the main thread.
package com.clj.fastble

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig

import java.util.UUID

@Suppress("DEPRECATION")
class BleManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var context: Application
    private val gatts = LinkedHashMap<String, BluetoothGatt>()
    private val notifyCallbacks = HashMap<UUID, BleNotifyCallback>()
    private var pendingWrite: ((Int) -> Unit)? = null
    private var reConnectCount = 0
    private var reConnectInterval = 0L
    private var splitWriteNum = 20
    /**
     * Nothing here reads this value, so notify and write never time out; in FastBle it bounds how
     * long those operations wait for the device.
     */
    var operateTimeout = 5000

    private val adapter get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /** Starts afresh for this Application: no device is connected. */
    fun init(app: Application?) {
        context = app!!
        gatts.clear()
        notifyCallbacks.clear()
    }

    val isSupportBle: Boolean
        get() = adapter != null && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    val isBlueEnable: Boolean
        get() = adapter?.isEnabled == true

    fun enableBluetooth() {
        adapter?.enable()
    }

    fun enableLog(enable: Boolean) = this

    fun setReConnectCount(count: Int, interval: Long) = apply {
        reConnectCount = count
        reConnectInterval = interval
    }

    fun setSplitWriteNum(num: Int) = apply { splitWriteNum = num }

    /**
     * The time is ignored, so a connect here never times out, whereas FastBle calls onConnectFail
     * when its connect time runs out.
     */
    fun setConnectOverTime(time: Long) = this

    fun initScanRule(config: BleScanRuleConfig) {
    }

    val allConnectedDevice: List<BleDevice>
        get() = gatts.values.map { BleDevice(it.device) }

    fun getBluetoothGattServices(bleDevice: BleDevice): List<BluetoothGattService> =
        gatts[bleDevice.mac]?.services ?: emptyList()

    fun connect(mac: String?, callback: BleGattCallback) = connect(BleDevice(adapter.getRemoteDevice(mac)), callback)

    fun connect(bleDevice: BleDevice?, callback: BleGattCallback) {
        callback.onStartConnect()
        connect(bleDevice!!, callback, reConnectCount)
    }

    private fun connect(bleDevice: BleDevice, callback: BleGattCallback, retries: Int) {
        val gattCallback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                handler.post {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices()
                        return@post
                    }
                    gatt.close()
                    if (gatts.remove(bleDevice.mac) != null) {
                        callback.onDisConnected(false, bleDevice, gatt, status)
                    } else if (retries > 0) {
                        handler.postDelayed({ connect(bleDevice, callback, retries - 1) }, reConnectInterval)
                    } else {
                        callback.onConnectFail(bleDevice, BleException("connect failed, status $status"))
                    }
                }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                handler.post {
                    gatts[bleDevice.mac] = gatt
                    callback.onConnectSuccess(bleDevice, gatt, status)
                }
            }

            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                val value = characteristic.value
                handler.post { notifyCallbacks[characteristic.uuid]?.onCharacteristicChanged(value) }
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                handler.post { pendingWrite?.invoke(status) }
            }
        }
        bleDevice.device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    private fun characteristic(gatt: BluetoothGatt?, service: String, characteristic: String) =
        gatt?.getService(UUID.fromString(service))?.getCharacteristic(UUID.fromString(characteristic))

    fun notify(bleDevice: BleDevice, uuidService: String, uuidNotify: String, callback: BleNotifyCallback) {
        val gatt = gatts[bleDevice.mac]
        val chara = characteristic(gatt, uuidService, uuidNotify)
        if (gatt == null || chara == null || !gatt.setCharacteristicNotification(chara, true)) {
            callback.onNotifyFailure(BleException("cannot notify on $uuidNotify"))
            return
        }
        chara.getDescriptor(CLIENT_CONFIG)?.let {
            it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(it)
        }
        notifyCallbacks[chara.uuid] = callback
        callback.onNotifySuccess()
    }

    /** Writes data in packets of splitWriteNum bytes, each after the previous one is written. */
    fun write(bleDevice: BleDevice, uuidService: String, uuidWrite: String, data: ByteArray, callback: BleWriteCallback) {
        val gatt = gatts[bleDevice.mac]
        val chara = characteristic(gatt, uuidService, uuidWrite)
        if (gatt == null || chara == null) {
            callback.onWriteFailure(BleException("no characteristic $uuidWrite"))
            return
        }
        val packets = if (data.isEmpty()) listOf(data) else data.toList().chunked(splitWriteNum) { it.toByteArray() }
        fun writePacket(index: Int) {
            pendingWrite = { status ->
                pendingWrite = null
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    callback.onWriteFailure(BleException("write failed, status $status"))
                } else {
                    callback.onWriteSuccess(index + 1, packets.size, packets[index])
                    if (index + 1 < packets.size) writePacket(index + 1)
                }
            }
            chara.value = packets[index]
            if (!gatt.writeCharacteristic(chara)) {
                pendingWrite = null
                callback.onWriteFailure(BleException("write refused"))
            }
        }
        writePacket(0)
    }

    companion object {
        private val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private val instance = BleManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
