package com.kwai.network.core

import kotlin.math.sign

object VersionComparator {
    fun compareVersionStrings(version1: String, version2: String): Int {
        // Trailing empty parts are dropped, so "1.2." equals "1.2".
        val parts1 = version1.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        val parts2 = version2.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()

        var i = 0
        while (i < parts1.size && i < parts2.size && (parts1[i] == parts2[i] ||
                parts1[i].toIntOrNull()?.equals(parts2[i].toIntOrNull()) == true)) {
            i++
        }

        // Numerically equal parts ("01" and "1") are passed over too. When one version is a prefix
        // of the other, the longer one is greater, e.g. "1.2.0" > "1.2".
        return if (i < parts1.size && i < parts2.size) {
            // Numeric parts compare as numbers, so "1.10" > "1.9". A non-numeric part falls back
            // to string order, whose result need not be -1, 0 or 1.
            try {
                val part1 = parts1[i].toInt()
                val part2 = parts2[i].toInt()
                part1.compareTo(part2).sign
            } catch (e: NumberFormatException) {
                // 版本号部分不是数字，按字符串比较
                parts1[i].compareTo(parts2[i])
            }
        } else {
            (parts1.size - parts2.size).sign
        }
    }
}
