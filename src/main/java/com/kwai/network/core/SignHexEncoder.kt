/*
 * Turns a byte array into a lowercase hex string, two characters per byte. The native alliance
 * library is loaded once, when the object is first used.
 */
package com.kwai.network.core

import java.util.Locale

object SignHexEncoder {
    init {
        System.loadLibrary("alliance")
    }

    fun toHexString(encodedByteArray: ByteArray?): String {
        val bytes: ByteArray? = encodedByteArray
        val sb = StringBuilder()
        val size: Int = bytes!!.size
        for (index in 0 until size) {
            val b = bytes[index]
            // Masking with 255 maps negative bytes into 0..255, so -1 becomes ff rather than
            // ffffffff. A single digit gets a leading zero, so 10 gives 0a.
            var hex = Integer.toHexString(b.toInt() and 255)
            if (hex.length == 1) {
                sb.append("0")
            }
            hex = hex.lowercase(Locale.ROOT)
            sb.append(hex)
        }
        return sb.toString()
    }
}
