/*
 * Plugin activity log entry under the given user id whose JSON details hold only the username.
 */
package com.torvaren.plugins.authguard.log

import com.torvaren.platform.db.model.PluginActivityLog

import io.vertx.core.json.JsonObject

class UpdatedAuthGuardSettingsLog(
    userId: Long,
    username: String,
    pluginId: String
) : PluginActivityLog(
    userId, pluginId,
    JsonObject()
        .put("username", username)
)
