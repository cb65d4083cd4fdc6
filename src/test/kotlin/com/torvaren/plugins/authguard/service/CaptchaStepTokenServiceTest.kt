/*
 * Mints captcha step tokens and checks how they are matched to a login, how they expire and how
 * they are cleared per user.
 */
package com.torvaren.plugins.authguard.service

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CaptchaStepTokenServiceTest {
    private val service = CaptchaStepTokenService()

    @Test
    fun `a token is valid only for its login until it expires`() {
        val token = service.mint(7, "Jane@Example.com")

        assertTrue(service.isValid(token, "jane@example.COM"))
        // The login is compared ignoring case and surrounding spaces.
        assertTrue(service.isValid(token, "  Jane@Example.com "))
        assertFalse(service.isValid(token, "bob@example.com"))
        // A blank token does not match.
        assertFalse(service.isValid(" ", "Jane@Example.com"))
        // A negative TTL makes the token expired at once.
        assertFalse(service.isValid(service.mint(7, "jane", ttlMs = -1), "jane"))
    }

    @Test
    fun `clearForUserId drops that user's tokens only`() {
        // Both of user 7's tokens are cleared, while user 8's stays valid.
        val janes = listOf(service.mint(7, "jane"), service.mint(7, "jane"))
        val bobs = service.mint(8, "bob")

        service.clearForUserId(7)

        assertFalse(janes.any { service.isValid(it, "jane") })
        assertTrue(service.isValid(bobs, "bob"))
    }
}
