/*
 * Builds a magic login mail's parameters from the plug-in's own en-US translations and checks them
 * against the mail's template.
 */
package com.torvaren.plugins.authguard.mail

import com.torvaren.platform.i18n.I18nManager
import com.torvaren.platform.mail.MailManager
import com.torvaren.plugins.authguard.mail.MagicLoginMail.Companion.MagicLoginMailParameters

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MagicLoginMailTest {
    @Test
    fun `the parameters hold the link, the username and the translations the template names`() {
        val mail = MagicLoginMail("tok123", "jane", "jane@example.com")
        // generateParameters suspends, so the test blocks on it and casts the result to the mail's
        // own parameter type.
        val parameters = runBlocking {
            mail.generateParameters(
                MailManager.Companion.SystemParameters("https://example.com"),
                I18nManager(MagicLoginMail::class.java.classLoader),
                "en-US"
            )
        } as MagicLoginMailParameters

        assertEquals("https://example.com/auth-guard/magic-login?token=tok123", parameters.magicLoginLink)
        assertEquals("jane", parameters.username)
        assertEquals("Your magic login link", parameters.translation["subject"])

        val template = mail.templateContent
        // Every translation except the subject must appear in the template as {{translation.key}},
        // alongside {{username}} and {{magicLoginLink}}.
        val names = listOf("username", "magicLoginLink") + (parameters.translation.keys - "subject").map { "translation.$it" }
        assertTrue(names.all { template.contains("{{$it}}") }, template)
    }
}
