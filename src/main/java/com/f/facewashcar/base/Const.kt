package com.f.facewashcar.base

object Const {
    // 16-bit short UUIDs on the Bluetooth base UUID, lower-case hex (see BlueUtil.createUuid)
    const val NOTIFY_UUID = "fff1"
    const val WRITE_UUID = "fff2"
}
