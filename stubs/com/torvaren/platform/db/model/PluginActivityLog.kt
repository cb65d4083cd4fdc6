// Stands in for the host platform's activity log: the real platform can't be had here.
package com.torvaren.platform.db.model

import io.vertx.core.json.JsonObject

open class PluginActivityLog(
    val userId: Long,
    val pluginId: String,
    val details: JsonObject
)
