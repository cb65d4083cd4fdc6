// Stands in for the host platform's plug-in config manager: the real platform can't be had here.
package com.torvaren.platform.api.config

import com.torvaren.platform.api.PanoPlugin
import io.vertx.core.json.JsonObject
import java.nio.file.Files
import java.nio.file.Path

/**
 * Keeps the plug-in's config in `<plugins folder>/<plugin id>/config.json`; the folder is the host
 * setting `platform.pluginsDir`.
 */
class PluginConfigManager(plugin: PanoPlugin, configClass: Class<*>) {
    val config: Any

    init {
        val file = Path.of(System.getProperty("platform.pluginsDir", "plugins"), plugin.pluginId, "config.json")
        val migrations = plugin.pluginBeanContext.getBeansOfType(PluginConfigMigration::class.java).values
            .sortedBy { it.fromVersion }
        val json = if (Files.exists(file)) {
            JsonObject(Files.readString(file))
        } else {
            JsonObject.mapFrom(configClass.getDeclaredConstructor().newInstance())
                .put("version", migrations.maxOfOrNull { it.toVersion } ?: 1)
        }

        for (migration in migrations) {
            if (migration.fromVersion == json.getInteger("version", 1)) {
                migration.migrate(json)
                json.put("version", migration.toVersion)
            }
        }

        Files.createDirectories(file.parent)
        Files.writeString(file, json.encodePrettily())
        config = json.copy().apply { remove("version") }.mapTo(configClass)
    }
}
