/*
 * Builds a plugin activity log entry under the admin's user id, recording the admin's username and
 * the target user's id and username as JSON details.
 */
package com.torvaren.plugins.authguard.log

import com.torvaren.platform.db.model.PluginActivityLog

import io.vertx.core.json.JsonObject

class AdminResetPlayerTwoFactorLog(
    adminUserId: Long,
    adminUsername: String,
    targetUserId: Long,
    targetUsername: String,
    pluginId: String
) : PluginActivityLog(
    adminUserId, pluginId,
    JsonObject()
        .put("adminUsername", adminUsername)
        .put("targetUserId", targetUserId)
        .put("targetUsername", targetUsername)
)
