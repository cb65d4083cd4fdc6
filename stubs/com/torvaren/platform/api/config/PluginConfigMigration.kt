// Stands in for the host platform's config migration base: the real platform can't be had here.
package com.torvaren.platform.api.config

import io.vertx.core.json.JsonObject

abstract class PluginConfigMigration(
    val fromVersion: Int,
    val toVersion: Int,
    val description: String
) {
    abstract fun migrate(config: JsonObject)
}
