/*
 * Wraps a TOTP library with fixed settings that every method shares: 6 digits, a 30-second step
 * and SHA-1. generateSecret produces a Base32 secret, which is used in generateTotpUri for
 * enrollment and later passed to verifyCode or generateCurrentCode. Both of those decode the
 * secret back to bytes and build a generator from totpConfig. verifyCode accepts a code that
 * matches any of five time steps centred on server time. debugLogging turns on warnings showing
 * the input and the codes it was compared against.
 */
package com.torvaren.plugins.authguard.service

import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.RandomSecretGenerator
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import org.apache.commons.codec.binary.Base32
import java.util.concurrent.TimeUnit

class TwoFactorService {
    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(TwoFactorService::class.java)
        private const val CODE_DIGITS = 6
        private const val TIME_STEP_SECONDS = 30L
        private const val ALLOWED_TIME_DRIFT = 2
    }

    /**
     * When true, verifyCode logs rejected input, the server time and every candidate code it
     * computed.
     */
    var debugLogging: Boolean = false

    private val totpConfig = TimeBasedOneTimePasswordConfig(
        TIME_STEP_SECONDS,
        TimeUnit.SECONDS,
        CODE_DIGITS,
        HmacAlgorithm.SHA1
    )

    private val base32 = Base32()
    private val secretGenerator = RandomSecretGenerator()

    /**
     * Generate a random Base32-encoded secret for TOTP
     */
    fun generateSecret(): String {
        val secretBytes = secretGenerator.createRandomSecret(HmacAlgorithm.SHA1)
        // The "=" padding is removed before the secret goes into the otpauth URI.
        return base32.encodeAsString(secretBytes).replace("=", "")
    }

    /**
     * Generate the otpauth TOTP URI
     */
    fun generateTotpUri(secret: String, username: String, issuer: String): String {
        val encodedIssuer = java.net.URLEncoder.encode(issuer, "UTF-8")
        val encodedUsername = java.net.URLEncoder.encode(username, "UTF-8")
        
        // The label is issuer:username, with both parts URL-encoded. The algorithm, digits and
        // period parameters match totpConfig, so authenticator apps produce the same codes.
        return "otpauth://totp/$encodedIssuer:$encodedUsername?" +
                "secret=$secret&" +
                "issuer=$encodedIssuer&" +
                "algorithm=SHA1&" +
                "digits=$CODE_DIGITS&" +
                "period=$TIME_STEP_SECONDS"
    }

    /**
     * Verify a TOTP code
     */
    fun verifyCode(secret: String, code: String): Boolean {
        // Normalize input
        val normalizedInput = code.trim().filter { it.isDigit() }
        // Non-digits have already been dropped, so "123 456" becomes "123456" and passes this
        // check, while "12345" is rejected.
        if (normalizedInput.length != CODE_DIGITS) {
            if (debugLogging) logger.warn("[auth-guard] Invalid code length: raw='{}' cleaned='{}'", code, normalizedInput)
            return false
        }

        val secretBytes = base32.decode(secret)
        val generator = TimeBasedOneTimePasswordGenerator(secretBytes, totpConfig)

        val nowMs = System.currentTimeMillis()
        val stepMs = TIME_STEP_SECONDS * 1000
        val tried = mutableListOf<String>()

        // Accept codes from up to ALLOWED_TIME_DRIFT time steps before or after the server time.
        for (delta in -ALLOWED_TIME_DRIFT..ALLOWED_TIME_DRIFT) {
            // At nowMs = 1,000,000 with stepMs = 30,000, the tested times are 940,000, 970,000,
            // 1,000,000, 1,030,000 and 1,060,000.
            val testTime = nowMs + (delta * stepMs)
            val candidate = generator.generate(java.util.Date(testTime))
            // These candidates are collected only for the debug log.
            tried += "d=$delta→$candidate"
            if (candidate == normalizedInput) {
                return true
            }
        }

        if (debugLogging) {
            logger.warn("[auth-guard] TOTP verify failed. input='{}' serverTimeMs={} secretBytesLen={} candidates={}", normalizedInput, nowMs, secretBytes.size, tried)
        }

        return false
    }

    /**
     * Generate the current TOTP code
     */
    fun generateCurrentCode(secret: String): String {
        val secretBytes = base32.decode(secret)
        val generator = TimeBasedOneTimePasswordGenerator(secretBytes, totpConfig)
        // Produces the code for the current time only, with no drift window.
        return generator.generate()
    }
}
