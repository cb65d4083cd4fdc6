/*
 * Starts the auth-guard plugin once platform setup has finished. It builds the config manager,
 * then creates the captcha verification, captcha step token and two-factor services and registers
 * each as a singleton in the plugin bean context. After that it initializes the plugin's database
 * and registers the magic-login token type. startPlugin is internal and does nothing while setup
 * is unfinished, so it can be called again later. The isInitialized flag turns repeated calls into
 * no-ops until onDisable clears it.
 */
package com.torvaren.plugins.authguard

import com.torvaren.platform.api.PanoPlugin
import com.torvaren.platform.api.PluginDatabaseManager
import com.torvaren.platform.api.config.PluginConfigManager
import com.torvaren.platform.setup.SetupManager
import com.torvaren.platform.token.TokenTypeRegistry
import com.torvaren.plugins.authguard.config.AuthGuardConfig
import com.torvaren.plugins.authguard.service.CaptchaStepTokenService
import com.torvaren.plugins.authguard.service.CaptchaVerificationService
import com.torvaren.plugins.authguard.service.TwoFactorService
import com.torvaren.plugins.authguard.token.MagicLoginTokenType

import io.vertx.core.Vertx

class AuthGuardPlugin : PanoPlugin() {

    /**
     * By lazy, the bean is looked up on first access rather than when the plugin object is
     * constructed.
     */
    private val pluginDatabaseManager by lazy {
        applicationContext.getBean(PluginDatabaseManager::class.java)
    }
    private val setupManager by lazy {
        applicationContext.getBean(SetupManager::class.java)
    }
    private val tokenTypeRegistry by lazy {
        applicationContext.getBean(TokenTypeRegistry::class.java)
    }

    /**
     * This flag is set only after the setup check passes. An early return for unfinished setup
     * leaves it false, so a later call can still perform the start.
     */
    private var isInitialized = false

    override suspend fun onStart() {
        logger.info("Starting...")

        startPlugin()
    }

    internal suspend fun startPlugin() {
        if (isInitialized) return

        if (!setupManager.isSetupDone()) {
            logger.info("Setup is not finished, waiting for setup completion...")

            return
        }

        isInitialized = true

        val configManager = PluginConfigManager(this, AuthGuardConfig::class.java)

        // Services are registered under their class names, so other plugin beans look them up by
        // type. The config manager goes first because the captcha verification service is built
        // from it.
        pluginBeanContext.beanFactory.registerSingleton(
            PluginConfigManager::class.java.name,
            configManager
        )

        val vertx = applicationContext.getBean(Vertx::class.java)
        val captchaVerificationService = CaptchaVerificationService(configManager, vertx)

        pluginBeanContext.beanFactory.registerSingleton(
            CaptchaVerificationService::class.java.name,
            captchaVerificationService
        )

        val captchaStepTokenService = CaptchaStepTokenService()

        pluginBeanContext.beanFactory.registerSingleton(
            CaptchaStepTokenService::class.java.name,
            captchaStepTokenService
        )

        val twoFactorService = TwoFactorService()

        // The debug flag is copied once from the loaded config when the plugin starts, not read on
        // each use.
        twoFactorService.debugLogging = (configManager.config as AuthGuardConfig).debugLogging

        pluginBeanContext.beanFactory.registerSingleton(
            TwoFactorService::class.java.name,
            twoFactorService
        )

        // The database is initialized after all services are registered and before the token type
        // becomes available.
        pluginDatabaseManager.initialize(this)

        tokenTypeRegistry.registerPluginToken(pluginId, MagicLoginTokenType)

        logger.info("Started!")
    }

    override suspend fun onEnable() {
        logger.info("Enabled!")
    }

    override suspend fun onDisable() {
        // Clearing the flag lets the next startPlugin call rebuild and re-register everything.
        isInitialized = false
    }

    override suspend fun onUninstall() {
        logger.info("Uninstalling...")

        pluginDatabaseManager.uninstall(this)
    }
}
