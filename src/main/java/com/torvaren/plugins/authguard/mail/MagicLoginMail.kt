/*
 * Defines the magic-login email, whose template is read from the classpath. Its parameters are the
 * username, a login link carrying the token, and translations under the mail.magic-login prefix.
 */
package com.torvaren.plugins.authguard.mail

import com.torvaren.platform.db.model.Translation
import com.torvaren.platform.i18n.I18nManager
import com.torvaren.platform.mail.Mail
import com.torvaren.platform.mail.MailManager
import com.torvaren.platform.mail.MailParameters

class MagicLoginMail(
    private val token: String,
    private val username: String,
    private val email: String
) : Mail {
    override val templatePath: String = "mail/magic-login.hbs"
    /**
     * A translation key rather than literal text, looked up as a plugin translation.
     */
    override val subject: String = "mail.magic-login.subject"
    override val subjectTranslationType: Translation.Companion.TranslationType =
        Translation.Companion.TranslationType.PLUGIN

    /**
     * Read again on every access, so each call opens a new resource stream.
     */
    override val templateContent: String
        get() {
            // A missing resource throws IllegalStateException instead of producing an empty
            // template.
            val resourceStream = MagicLoginMail::class.java.classLoader.getResourceAsStream(templatePath)
                ?: throw IllegalStateException("Template not found: $templatePath")

            // use closes the reader, and so the stream, even if readText throws.
            return resourceStream.bufferedReader().use { it.readText() }
        }

    override suspend fun generateParameters(
        systemParameters: MailManager.Companion.SystemParameters,
        i18nManager: I18nManager,
        locale: String
    ): MailParameters {
        val translations = getTranslations(i18nManager, locale, "mail.magic-login")

        // For example, websiteUrl W and token abc give W/auth-guard/magic-login?token=abc, with
        // the token inserted as is, not URL-encoded.
        val magicLoginLink = "${systemParameters.websiteUrl}/auth-guard/magic-login?token=$token"

        return MagicLoginMailParameters(
            username = username,
            magicLoginLink = magicLoginLink,
            translation = translations
        )
    }

    companion object {
        data class MagicLoginMailParameters(
            val username: String,
            val magicLoginLink: String,
            val translation: Map<String, Any>
        ) : MailParameters
    }
}
