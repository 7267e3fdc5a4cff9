package com.quanora.quanora_honghu.common

import android.os.Build

/**
 * Tells the phone's ROM apart by Build's manufacturer and brand, case ignored; MIUI also by its
 * version property.
 */
object DeviceInfoUtil {

    fun isMiuiRom(): Boolean {
        return !getSystemProperty("ro.miui.ui.version.name").isNullOrEmpty() ||
            Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)
    }

    fun isBrandHuaWei(): Boolean = isBrand("huawei")

    fun isBrandHonor(): Boolean = isBrand("honor")

    fun isOppoRom(): Boolean = isBrand("oppo")

    fun isVivoRom(): Boolean = isBrand("vivo")

    private fun isBrand(name: String): Boolean {
        return Build.MANUFACTURER.equals(name, ignoreCase = true) || Build.BRAND.equals(name, ignoreCase = true)
    }

    /** android.os.SystemProperties is hidden from apps, so it is read through reflection. */
    private fun getSystemProperty(key: String): String? {
        return try {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as String?
        } catch (e: Exception) {
            null
        }
    }
}
