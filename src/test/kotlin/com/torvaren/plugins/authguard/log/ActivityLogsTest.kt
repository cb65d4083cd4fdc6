/*
 * Checks that each activity log type keeps the acting user's id, the plug-in id and its own
 * details object.
 */
package com.torvaren.plugins.authguard.log

import io.vertx.core.json.JsonObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ActivityLogsTest {
    @Test
    fun `each log is the acting user's, with its details`() {
        val logs = listOf(
            TwoFactorStatusChangedLog(5, "jane", true, "auth-guard"),
            AdminResetPlayerTwoFactorLog(1, "admin", 5, "jane", "auth-guard"),
            UpdatedAuthGuardSettingsLog(1, "admin", "auth-guard")
        )

        // The admin logs belong to the admin, id 1, not to the target user 5.
        assertEquals(listOf(5L, 1L, 1L), logs.map { it.userId })
        assertEquals(setOf("auth-guard"), logs.map { it.pluginId }.toSet())
        // The details carry usernames alongside ids; the settings log holds only the admin's
        // username.
        assertEquals(
            listOf(
                JsonObject().put("username", "jane").put("enabled", true),
                JsonObject().put("adminUsername", "admin").put("targetUserId", 5L).put("targetUsername", "jane"),
                JsonObject().put("username", "admin")
            ),
            logs.map { it.details }
        )
    }
}
