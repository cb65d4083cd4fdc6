/*
 * Mints random URL-safe tokens and keeps, for each one, a user id, a normalized login key and an
 * expiry time in a concurrent map. isValid accepts a token only while it is unexpired and only if
 * the login name now presented normalizes to the stored key. Every mint and isValid call first
 * sweeps out expired entries. A successful check leaves the entry in place, and clearForUserId
 * drops every token belonging to one user.
 */
package com.torvaren.plugins.authguard.service

import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/**
 * Server-issued, short-lived tokens for the two-step login flow (captcha → password).
 * Tied to a specific user id and the normalized login username or email used in step one.
 */
class CaptchaStepTokenService {
    data class StepEntry(val userId: Long, val loginKey: String, val expiresAtMs: Long)

    private val random = SecureRandom()
    private val encoder = Base64.getUrlEncoder().withoutPadding()
    private val entries = ConcurrentHashMap<String, StepEntry>()

    // Trimmed, locale-independent lowercase form of the login name.
    private fun normalizeLoginKey(s: String): String = s.trim().lowercase()

    /**
     * Works over a snapshot of the keys, and uses remove(key, e), which deletes only if the key
     * still maps to that same entry, so an entry replaced meanwhile stays.
     */
    private fun purgeExpired() {
        val now = System.currentTimeMillis()
        for (key in entries.keys.toList()) {
            val e = entries[key] ?: continue
            if (e.expiresAtMs < now) {
                entries.remove(key, e)
            }
        }
    }

    fun mint(userId: Long, usernameOrEmail: String, ttlMs: Long = 5 * 60_000L): String {
        purgeExpired()
        // Thirty-two random bytes encode to a 43-character URL-safe string without padding. The
        // default TTL is 300000 ms, which is five minutes.
        val tokenBytes = ByteArray(32)
        random.nextBytes(tokenBytes)
        val token = encoder.encodeToString(tokenBytes)
        val loginKey = normalizeLoginKey(usernameOrEmail)
        entries[token] = StepEntry(
            userId = userId,
            loginKey = loginKey,
            expiresAtMs = System.currentTimeMillis() + ttlMs,
        )
        return token
    }

    fun isValid(token: String?, usernameOrEmail: String): Boolean {
        if (token.isNullOrBlank()) return false
        purgeExpired()
        val e = entries[token] ?: return false
        // Time can move on between the sweep and this lookup, so expiry is checked again here.
        if (System.currentTimeMillis() > e.expiresAtMs) {
            entries.remove(token, e)
            return false
        }
        // For example, a token minted for "alice@x" passes when "  Alice@X " is presented.
        return normalizeLoginKey(usernameOrEmail) == e.loginKey
    }

    fun clearForUserId(userId: Long) {
        // Uses the same snapshot-and-conditional-remove pattern as purgeExpired.
        for (key in entries.keys.toList()) {
            val e = entries[key] ?: continue
            if (e.userId == userId) {
                entries.remove(key, e)
            }
        }
    }
}
