/*
 * Two hex digits make one byte, so "0102" gives [1, 2]; an odd trailing digit is ignored.
 */
package com.f.facewashcar.utils

object Hex {
    fun getHexBytes(hex: String): ByteArray =
        ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
