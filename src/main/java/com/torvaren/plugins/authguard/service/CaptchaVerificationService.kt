/*
 * Carries the plug-in's config manager and Vert.x instance as public properties.
 */
package com.torvaren.plugins.authguard.service

import com.torvaren.platform.api.config.PluginConfigManager

import io.vertx.core.Vertx

class CaptchaVerificationService(
    val configManager: PluginConfigManager,
    val vertx: Vertx
)
