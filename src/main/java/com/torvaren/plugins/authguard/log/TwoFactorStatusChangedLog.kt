/*
 * Plugin activity log entry under the user's id whose JSON details carry the username and the
 * given enabled flag.
 */
package com.torvaren.plugins.authguard.log

import com.torvaren.platform.db.model.PluginActivityLog

import io.vertx.core.json.JsonObject

class TwoFactorStatusChangedLog(
    userId: Long,
    username: String,
    enabled: Boolean,
    pluginId: String
) : PluginActivityLog(
    userId, pluginId,
    JsonObject()
        .put("username", username)
        .put("enabled", enabled)
)
