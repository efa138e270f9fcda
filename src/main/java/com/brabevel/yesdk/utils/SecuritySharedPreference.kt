/*
 * Reads and writes pass both the key and the value through the same encrypt step. The cipher mode
 * uses no IV, so one plain key always gives the same stored name, and that is what lets getString
 * find what SecurityEditor wrote. Changes reach storage only on apply.
 */
package com.brabevel.yesdk.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * SharedPreferences whose keys and values are stored AES-encrypted, with a key made from the
 * app's package name. Ints are kept as their text.
 */
class SecuritySharedPreference(context: Context, name: String, mode: Int) {
    private val prefs: SharedPreferences = context.getSharedPreferences(name, mode)
    /**
     * The MD5 digest is 16 bytes, which makes this an AES-128 key; each install of the same
     * package derives the same key.
     */
    private val secretKey = SecretKeySpec(
        MessageDigest.getInstance("MD5").digest(context.packageName.toByteArray()), "AES"
    )

    /**
     * A missing entry, or one that fails to decrypt, falls back to defValue.
     */
    fun getString(key: String, defValue: String?): String? =
        prefs.getString(encrypt(key), null)?.let { decrypt(it) } ?: defValue

    /**
     * Stored text that is not a whole number also gives defValue.
     */
    fun getInt(key: String, defValue: Int): Int = getString(key, null)?.toIntOrNull() ?: defValue

    fun edit() = SecurityEditor(prefs.edit())

    private fun encrypt(text: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * A value that does not decrypt (written by something else) reads as absent.
     */
    private fun decrypt(text: String): String? = try {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey)
        String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)))
    } catch (e: Exception) {
        null
    }

    inner class SecurityEditor(private val editor: SharedPreferences.Editor) {
        fun putString(key: String, value: String?): SecurityEditor {
            // A null value is passed through as null, which SharedPreferences treats as removing
            // the key.
            editor.putString(encrypt(key), value?.let { encrypt(it) })
            return this
        }

        fun putInt(key: String, value: Int): SecurityEditor = putString(key, value.toString())

        fun clear(): SecurityEditor {
            // SharedPreferences runs a clear before the puts of the same edit, whatever the order
            // of the calls.
            editor.clear()
            return this
        }

        fun apply() {
            editor.apply()
        }
    }
}
