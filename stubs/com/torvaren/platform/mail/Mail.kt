// Stands in for the host platform's mail type: the real platform can't be had here.
package com.torvaren.platform.mail

import com.torvaren.platform.db.model.Translation
import com.torvaren.platform.i18n.I18nManager

interface Mail {
    val templatePath: String
    val subject: String
    val subjectTranslationType: Translation.Companion.TranslationType
    val templateContent: String

    suspend fun generateParameters(
        systemParameters: MailManager.Companion.SystemParameters,
        i18nManager: I18nManager,
        locale: String
    ): MailParameters

    /**
     * The locale's entries under the prefix, keyed by what follows `<prefix>.`.
     */
    fun getTranslations(i18nManager: I18nManager, locale: String, prefix: String): Map<String, Any> =
        i18nManager.getTranslations(locale)
            .filterKeys { it.startsWith("$prefix.") }
            .mapKeys { it.key.removePrefix("$prefix.") }
}
