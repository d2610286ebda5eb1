package unnamed

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

// Decrypts the VPN config the API server sends: Base64 of a 12-byte IV followed by the AES-GCM
// cipher text. A config that was changed on the way fails its tag check and throws.
class ConfigDecryptor private constructor() {

    fun decrypt(config: String): String {
        val bytes = Base64.getDecoder().decode(config)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is the first 12 bytes, and the 128-bit tag sits at the end of the cipher text.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        // Only the bytes after the IV are decrypted; a short or altered input throws.
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }

    companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128

        // The AES key the API server encrypts the config with.
        var key = "lanneza-vpn-conf".toByteArray(Charsets.UTF_8)

        private val instance = ConfigDecryptor()

        fun getInstance() = instance
    }
}
