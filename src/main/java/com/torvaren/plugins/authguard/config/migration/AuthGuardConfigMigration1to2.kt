/*
 * Migrates the plugin config from version 1 to 2 by seeding four per-page captcha flags from the
 * existing captchaOnLogin value. The flags cover the reset-password, verify-email,
 * verify-new-email and renew-password pages. Keys already present are left untouched.
 */
package com.torvaren.plugins.authguard.config.migration

import com.torvaren.platform.annotation.Migration
import com.torvaren.platform.api.config.PluginConfigMigration

import io.vertx.core.json.JsonObject

@Migration
class AuthGuardConfigMigration1to2 : PluginConfigMigration(
    fromVersion = 1,
    toVersion = 2,
    description = "Per-page captcha for password reset, email verify, and renew password flows"
) {

    override fun migrate(config: JsonObject) {
        // Defaults to true when absent. A config with captchaOnLogin=false gets all four new flags
        // false, while one lacking the key gets all four true.
        val captchaOnLogin = config.getBoolean("captchaOnLogin", true)

        if (!config.containsKey("captchaOnResetPassword")) {
            config.put("captchaOnResetPassword", captchaOnLogin)
        }
        if (!config.containsKey("captchaOnVerifyEmail")) {
            config.put("captchaOnVerifyEmail", captchaOnLogin)
        }
        if (!config.containsKey("captchaOnVerifyNewEmail")) {
            config.put("captchaOnVerifyNewEmail", captchaOnLogin)
        }
        if (!config.containsKey("captchaOnRenewPassword")) {
            config.put("captchaOnRenewPassword", captchaOnLogin)
        }
    }
}
