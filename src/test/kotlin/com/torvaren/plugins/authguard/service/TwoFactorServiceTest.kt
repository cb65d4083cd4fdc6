/*
 * Checks TwoFactorService's TOTP codes against a separate generator, and its otpauth URI against a
 * fixed string.
 */
package com.torvaren.plugins.authguard.service

import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import org.apache.commons.codec.binary.Base32
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.Date
import java.util.concurrent.TimeUnit

class TwoFactorServiceTest {
    private val service = TwoFactorService()

    @Test
    fun `the current code verifies, a wrong-length or too old code does not`() {
        val secret = service.generateSecret()
        val code = service.generateCurrentCode(secret)

        assertTrue(service.verifyCode(secret, code))
        // A space inside the code is ignored, but a five-digit code fails.
        assertTrue(service.verifyCode(secret, code.take(3) + " " + code.drop(3)))
        assertFalse(service.verifyCode(secret, code.drop(1)))

        // These are 30-second steps, six digits and SHA-1, the same settings that the URI below
        // advertises.
        val config = TimeBasedOneTimePasswordConfig(30, TimeUnit.SECONDS, 6, HmacAlgorithm.SHA1)
        // Ninety seconds back is three steps, outside the window that verifyCode accepts.
        val threeStepsBack = TimeBasedOneTimePasswordGenerator(Base32().decode(secret), config)
            .generate(Date(System.currentTimeMillis() - 3 * 30_000))
        assertFalse(service.verifyCode(secret, threeStepsBack))
    }

    @Test
    fun `the URI carries the encoded issuer and name, the secret and the code settings`() {
        // The & in the issuer becomes %26 and the @ in the name becomes %40; the issuer appears
        // both in the label and as a query parameter.
        assertEquals(
            "otpauth://totp/Auth%26Guard:jane%40example.com?secret=JBSWY3DP&issuer=Auth%26Guard" +
                "&algorithm=SHA1&digits=6&period=30",
            service.generateTotpUri("JBSWY3DP", "jane@example.com", "Auth&Guard")
        )
    }
}
