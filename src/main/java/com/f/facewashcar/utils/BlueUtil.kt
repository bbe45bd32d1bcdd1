/*
 * BlueUtil is a single shared helper around FastBle's BleManager that sets up Bluetooth LE, keeps
 * at most one device connected, turns on notifications and writes bytes to that device. initBlue
 * configures the manager and, when a MAC address was saved under the cache key "device", hands it
 * to connectBlueByMac. Both connect methods post the connection to the main thread; on success
 * they save the device's MAC under the same key and call registerBlueNotify. sendBlueMsg later
 * finds the write characteristic on the first connected device and passes the bytes to send, whose
 * callback reports 1 for success or 2 for failure.
 */
package com.f.facewashcar.utils

import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.os.Looper

import cn.sinata.xldutils.utils.sysErr

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.f.facewashcar.base.Const
import com.f.facewashcar.base.MyApplication
import com.f.facewashcar.netUtls.timeOver
import com.f.facewashcar.utils.Cache.CacheKey
import com.lljjcoder.style.citylist.Toast.ToastUtils

import java.nio.charset.Charset

object BlueUtil {

    fun initBlue(click: (BleDevice?) -> Unit) {
        BleManager.getInstance().init(MyApplication.appContext)
        // Only a toast is shown here; the method still goes on to configure the manager and may
        // try to reconnect.
        if (!BleManager.getInstance().isSupportBle){
            ToastUtils.showShortToast(MyApplication.appContext,"您的手机不支持ble蓝牙功能")
        }
        if (!BleManager.getInstance().isBlueEnable){
            BleManager.getInstance().enableBluetooth()
        }
        // Up to 4 reconnect attempts 2000 ms apart, 20-byte packets per write, a 20000 ms connect
        // timeout and a 5000 ms timeout for other operations.
        BleManager.getInstance()
            .enableLog(true)
            .setReConnectCount(4, 2000)//设置重连次数
            .setSplitWriteNum(20)//设置分包发送
            .setConnectOverTime(20000)
            .operateTimeout = 5000//设置操作超时时间
        // Scans stop after 10000 ms.
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setScanTimeOut(10000)
            .setAutoConnect(true)
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
        //自动连接上次连接的设备
        val key=CacheKey.getKeyStr("device")
        // An empty cached value means no device was saved, so there is no reconnect and click is
        // never called.
        if (key==""){
            return
        }else{
           connectBlueByMac(key,click)
        }
    }


    //通过mac地址链接
    fun connectBlueByMac(mac: String?, click: (BleDevice?) -> Unit) {
        // One-device rule: if any device is already connected, the request is dropped with a toast
        // and click is not called.
        if (BleManager.getInstance().allConnectedDevice.size>0){
            ToastUtils.showShortToast(MyApplication.appContext,"不能连多台设备")
            return
        }
        // The connect call is always posted to the main looper, whichever thread calls this
        // method.
        Handler(Looper.getMainLooper()).post {
                BleManager.getInstance().connect(mac, object : BleGattCallback() {
                override fun onStartConnect() {
                }

                // In this variant click runs on failure, success and disconnect, so the caller
                // hears every state change, and the device may be null.
                override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                    click.invoke(bleDevice)
                    sysErr("连接错误")
                }

                override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                    click.invoke(bleDevice)
                    sysErr("连接成功")
                    // Saving the MAC lets the next initBlue reconnect to this device without a
                    // scan.
                    CacheKey.putKeyStr("device",bleDevice!!.mac)
                    //打开蓝牙通知操作
                    registerBlueNotify(bleDevice)
                }

                override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                    click.invoke(device)
                    ToastUtils.showShortToast(MyApplication.appContext,"连接断开")
                }
            })
        }
    }
    /**
     * Same flow as connectBlueByMac but starts from a BleDevice object, and click runs only on a
     * successful connect; failures and disconnects only show toasts.
     */
    fun connectBlue(bleDevice: BleDevice?, click: (BleDevice?) -> Unit) {
        if (BleManager.getInstance().allConnectedDevice.size>0){
            ToastUtils.showShortToast(MyApplication.appContext,"不能连多台设备")
            return
        }
        Handler(Looper.getMainLooper()).post {
            BleManager.getInstance().connect(bleDevice, object : BleGattCallback() {

                override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                    ToastUtils.showShortToast(MyApplication.appContext,"连接错误")
                }

                override fun onConnectSuccess(bleDevice: BleDevice?,
                                              gatt: BluetoothGatt?,
                                              status: Int) {
                    click.invoke(bleDevice)
                    ToastUtils.showShortToast(MyApplication.appContext,"连接成功")
                    CacheKey.putKeyStr("device",bleDevice!!.mac)
                    //打开蓝牙通知操作
                    registerBlueNotify(bleDevice)
                }

                override fun onStartConnect() {
                }

                override fun onDisConnected(isActiveDisConnected: Boolean,
                                            device: BleDevice?,
                                            gatt: BluetoothGatt?,
                                            status: Int) {
                    ToastUtils.showShortToast(MyApplication.appContext,"连接断开")
                    timeOver(3000){
                    }
                }
            })
        }
    }
    //去获取赛车时间
    fun sendBlueGetTime(onclick: (Int) ->Unit) {
        // Passes an empty message to sendBlueMsg, so onclick gets the same 1/2 codes as any other
        // write.
        sendBlueMsg("",onclick)
    }
    /**
     * Walks every service and characteristic of the device and turns on notifications for each
     * characteristic whose UUID string equals the full notify UUID.
     */
    private fun registerBlueNotify(bleDevice: BleDevice?) {
        if (bleDevice != null) {
            val gattServices = BleManager.getInstance().getBluetoothGattServices(bleDevice)
            if (gattServices.size > 0) {
                for (gattService in gattServices) {
                    val uuid_service = gattService.uuid.toString()
                    sysErr("uuid_service = $uuid_service")
                    for (gattCharacteristic in gattService.characteristics) {
                        val uuid_chara = gattCharacteristic.uuid.toString()
                        sysErr("uuid_writeOne = $uuid_chara")
                        sysErr("uuid_writeTwo = ${createUuid(Const.NOTIFY_UUID)}")
                        // UUID.toString gives lowercase text, so this exact string match only
                        // works if Const.NOTIFY_UUID is written in lowercase hex.
                        if (uuid_chara==createUuid(Const.NOTIFY_UUID)){
                            registerNotify(bleDevice, uuid_service, uuid_chara)
                        }
                    }
                }
            }
        }
    }
    /**
     * Asks BleManager to enable notifications on the given service/characteristic pair; success
     * and failure are only logged.
     */
    fun registerNotify(bleDevice: BleDevice, uuid_service: String, uuid_chara: String) {
        BleManager.getInstance().notify(
            bleDevice,
            uuid_service,
            uuid_chara,
            object : BleNotifyCallback() {

                override fun onNotifySuccess() {
                    // 打开通知操作成功
                    sysErr("打开通知操作成功")
                }

                override fun onNotifyFailure(exception: BleException) {
                    // 打开通知操作失败
                    sysErr("打开通知操作失败")
                }

                override fun onCharacteristicChanged(data: ByteArray) {
                }
            })
    }
    /**
     * Targets only list[0], the first connected device. With no device or no matching
     * characteristic nothing is written and onclick is never called. Each characteristic that
     * matches the write UUID gets its own write.
     */
    fun sendBlueMsg(msg:String, onclick: (Int) ->Unit){
        val list=BleManager.getInstance().allConnectedDevice
            if (list.size > 0){
                val gattServices = BleManager.getInstance().getBluetoothGattServices(list[0])
                if (gattServices.size > 0) {
                    for (gattService in gattServices) {
                        val uuid_service = gattService.uuid.toString()
                        for (gattCharacteristic in gattService.characteristics) {
                            val uuid_chara = gattCharacteristic.uuid.toString()
                                if (uuid_chara== createUuid(Const.WRITE_UUID)) {
                                send(list[0], uuid_service, uuid_chara, Hex.getHexBytes(msg),onclick)
                            }
                        }
                    }
                }
            }
    }

    /**
     * Because split writes are set to 20 bytes, onWriteSuccess can fire once per packet. For
     * example, 45 bytes go out as 20 + 20 + 5, so onclick(1) may run three times for one message.
     */
    fun send (bleDevice: BleDevice, uuid_service: String, uuid_write: String, content: ByteArray,
                      onclick: (Int)->Unit){
        BleManager.getInstance().write(
            bleDevice, uuid_service, uuid_write, content, object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                // 发送数据到设备成功（分包发送的情况下，可以通过方法中返回的参数可以查看发送进度）
                if (justWrite!=null){
                    onclick(1)
                    val str=String(justWrite, Charset.forName("UTF-8"))
                    sysErr("写成功 = $str")
                }
            }
            override fun onWriteFailure(exception: BleException?) {
                // 发送数据到设备失败
                onclick(2)
                sysErr("写失败 = $exception")
            }})
    }
    /**
     * Expands a 16-bit short UUID into the full 128-bit Bluetooth base UUID, e.g. "ffe1" becomes
     * "0000ffe1-0000-1000-8000-00805f9b34fb".
     */
    fun createUuid(uuid: String): String {
        return "0000${uuid}-0000-1000-8000-00805f9b34fb"
    }
}
