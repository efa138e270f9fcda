/*
 * Encrypts and decrypts strings with Triple DES, keeping the key as a serialized object in the
 * app's internal files directory. encrypt3DES generates a key, saves it with saveKey and only then
 * encrypts, while decoder3DES loads whatever key is in that file with readKey. The two share the
 * key path and the cipher transformation, so encryption has to run, and its key stay in place,
 * before decryption can succeed. Every failure ends as a null result instead of an exception.
 */
package com.evbetor.baselib.util

import com.evbetor.baselib.base.BaseApp
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec

/**
 * @ClassName: DesUtil
 */
object DesUtil {


    /**
     * Read once, when the object is first used; if BaseApp.context is null then, this stays null
     * for the life of the process.
     */
    private val filePath = BaseApp.context?.filesDir?.path

    /**
     * 保存密钥
     *
     * @param key
     * @param path
     * @return
     */
    fun saveKey(key: SecretKey?, path: String?): Boolean {
        try {
            val objectOutputStream = ObjectOutputStream(FileOutputStream(path))
            objectOutputStream.writeObject(key)
            objectOutputStream.flush()
            objectOutputStream.close()
            return true
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * 从本地读取密钥
     *
     * @param path
     * @return
     */
    fun readKey(path: String?): SecretKey? {
        // Stays null if the file is missing, unreadable or holds no SecretKey, because the catch
        // block swallows every error.
        var key: SecretKey? = null
        try {
            val inputStream = ObjectInputStream(FileInputStream(path))
            key = inputStream.readObject() as SecretKey
            inputStream.close()
        } catch (e: Exception) {

        }

        return key
    }

    /**
     * 生成新的3DES密钥
     *
     * @return
     */
    fun get3DESKey(): SecretKey? {
        try {
            val keyGenerator = KeyGenerator.getInstance("DESede")
            // A 168-bit DESede key gives a 24-byte encoded form, which is the minimum that
            // DESedeKeySpec accepts.
            keyGenerator.init(168)
            val secretKey = keyGenerator.generateKey()
            val bytesKey = secretKey.encoded// 获取密钥字节

            val deSedeKeySpec = DESedeKeySpec(bytesKey)// 生成密钥
            val keyFactory = SecretKeyFactory.getInstance("DESede")
            return keyFactory.generateSecret(deSedeKeySpec)

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * 加密（每次生成新密钥并保存到本地）
     *
     * @param str 输入明文
     * @return
     */
    fun encrypt3DES(str: String): ByteArray? {
        try {
            val key = get3DESKey()
            // The key is saved before encrypting, so no ciphertext is returned unless its key was
            // stored too.
            if (!saveKey(key, "$filePath/2H57SD8DH90F7QP186MBB74VH56DPQB5530NV881")) return null

            // Must stay the same as the transformation in decoder3DES, or stored data cannot be
            // read back.
            val cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)// 使用加密的Key

            val charset = Charset.forName("utf-8")
            return cipher.doFinal(str.toByteArray(charset))// 开始加密

        } catch (e: Exception) {
            return null
        }

    }


    /**
     * 解码
     *
     * @param str 输入密文
     * @return
     */
    fun decoder3DES(str: ByteArray?): String? {
        try {
            // If encrypt3DES has run since the data was written, this key differs, and doFinal
            // either throws or yields different bytes.
            val key = readKey("$filePath/2H57SD8DH90F7QP186MBB74VH56DPQB5530NV881")
            val cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key)// 使用解密的Key
            val decode = cipher.doFinal(str)// 开始解密
            val charset = Charset.forName("utf-8")
            return String(decode, charset)

        } catch (e: Exception) {
            // Null input, a null key and a bad padding all land here; UserManager treats the null
            // as "no stored user" and returns a new User.
            return null
        }

    }

}
