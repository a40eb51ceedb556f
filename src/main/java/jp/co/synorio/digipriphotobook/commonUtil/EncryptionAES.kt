package jp.co.synorio.digipriphotobook.commonUtil

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the one-time password that the web page hands over at login: Base64 of a 16-byte IV
 * followed by the AES/CBC/PKCS5Padding cipher text.
 */
class EncryptionAES {
    companion object {
        private val key = SecretKeySpec("digipri-login-k1".toByteArray(Charsets.UTF_8), "AES")

        fun decrypt(cipher64Text: String): String? {
            return try {
                val bytes = Base64.decode(cipher64Text, Base64.DEFAULT)
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
                String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                null
            }
        }
    }
}
