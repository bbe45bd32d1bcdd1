package com.f.facewashcar

import android.bluetooth.*
import android.os.Looper

import com.clj.fastble.data.BleDevice
import com.f.facewashcar.base.Const
import com.f.facewashcar.utils.BlueUtil
import com.f.facewashcar.utils.Cache.CacheKey

import java.util.UUID
import java.util.concurrent.TimeUnit.SECONDS

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class BlueTest {
    private val mac = "00:11:22:33:44:55"
    private val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    private val notify = BluetoothGattCharacteristic(uuid(Const.NOTIFY_UUID), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    private val write = BluetoothGattCharacteristic(uuid(Const.WRITE_UUID), BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
    // The last GATT the interceptor saw, used to check connection state and written bytes.
    private var gatt: BluetoothGatt? = null

    // Uses BlueUtil's own conversion so these UUIDs match the ones the app looks up.
    private fun uuid(short: String) = UUID.fromString(BlueUtil.createUuid(short))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Each connect is answered (or refused) by a peripheral with one service holding both characteristics. */
    private fun peripheral(connects: Boolean = true) = shadowOf(device).setGattConnectionInterceptor { newGatt ->
        gatt = newGatt
        val service = BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(notify)
        service.addCharacteristic(write)
        shadowOf(newGatt).addDiscoverableService(service)
        shadowOf(newGatt).allowCharacteristicNotification(notify)
        // BleManager treats a disconnect before services are found as a failed attempt. It retries
        // while its reconnect count allows and only then calls onConnectFail, hence the ten looper
        // seconds in the failure test.
        if (connects) shadowOf(newGatt).notifyConnection(mac)
        else shadowOf(newGatt).gattCallback.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED)
    }

    @Test
    fun connectByMacSavesItOpensNotifyAndAllowsOneDevice() {
        peripheral()
        var connected: BleDevice? = null
        BlueUtil.connectBlueByMac(mac) { connected = it }
        // Connection, discovery and callbacks are posted to the main looper, so the looper is
        // idled before checking.
        idle()
        assertEquals(mac, connected?.mac)
        assertEquals(mac, CacheKey.getKeyStr("device"))
        assertTrue(ShadowLog.getLogs().any { it.msg == "打开通知操作成功" })
        // A second connect while a device is linked must be refused with a toast and must never
        // call back.
        BlueUtil.connectBlueByMac(mac) { fail() }
        idle()
        assertEquals("不能连多台设备", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nextStartReconnectsTheSavedDevice() {
        peripheral()
        CacheKey.putKeyStr("device", mac)
        // Rerunning the application's onCreate with a MAC stored under "device" must reconnect
        // that device.
        RuntimeEnvironment.getApplication().onCreate()
        idle()
        assertTrue(shadowOf(gatt).isConnected)
    }

    @Test
    fun connectsAScannedDevice() {
        peripheral()
        var connected: BleDevice? = null
        BlueUtil.connectBlue(BleDevice(device)) { connected = it }
        idle()
        assertEquals(mac, connected?.mac)
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun writesHexAndReportsTheResult() {
        peripheral()
        BlueUtil.connectBlueByMac(mac) {}
        idle()
        val results = mutableListOf<Int>()
        BlueUtil.sendBlueMsg("0102") { results.add(it) }
        idle()
        assertArrayEquals(byteArrayOf(1, 2), shadowOf(gatt).latestWrittenBytes)
        // The next write now completes with GATT_FAILURE, so its callback reports 2 where the
        // successful write reported 1.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE)
        BlueUtil.sendBlueMsg("03") { results.add(it) }
        idle()
        assertEquals(listOf(1, 2), results)
    }

    @Test
    fun failedConnectReportsToTheCallback() {
        peripheral(connects = false)
        var called = false
        BlueUtil.connectBlueByMac(mac) { called = true }
        ShadowLooper.idleMainLooper(10, SECONDS)
        assertTrue(called)
        // A failed connect stores no MAC for the next start.
        assertEquals("", CacheKey.getKeyStr("device"))
    }
}
