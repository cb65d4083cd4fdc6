// Stands in for the host platform's i18n manager: the real platform can't be had here.
package com.torvaren.platform.i18n

import io.vertx.core.json.JsonObject

/**
 * Reads a locale's translations from the plug-in's resources, `locales/<locale>.json`: one flat
 * object of keys and texts.
 */
class I18nManager(private val pluginClassLoader: ClassLoader) {
    fun getTranslations(locale: String): Map<String, String> {
        val stream = pluginClassLoader.getResourceAsStream("locales/$locale.json") ?: return emptyMap()
        val translations = JsonObject(stream.bufferedReader().use { it.readText() })

        return translations.associate { it.key to it.value.toString() }
    }
}
