/*
 * AES in ECB mode with PKCS5 padding, keyed by the key string's UTF-8 bytes, which must be 16, 24
 * or 32 bytes long; cipher text and plain text convert through UTF-8 and Base64.
 */
package com.bravilin.shadowsocksr.newapp.util

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** AES with the given key; cipher text travels as Base64. */
class AESUtils private constructor() {
    fun encrypt(text: String, key: String): String =
        Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.toByteArray()))

    /**
     * Input is trimmed before Base64 decoding, so a trailing newline does no harm.
     */
    fun decrypt(text: String, key: String): String =
        String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text.trim())))

    private fun cipher(mode: Int, key: String) =
        Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(key.toByteArray(), "AES")) }

    companion object {
        private val instance = AESUtils()

        /**
         * Returns the one shared instance on every call.
         */
        @JvmStatic
        fun getInstance(key: String) = instance
    }
}
