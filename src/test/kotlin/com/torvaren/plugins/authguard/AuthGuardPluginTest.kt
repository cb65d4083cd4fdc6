/*
 * Drives AuthGuardPlugin's lifecycle on the example host and checks what each step leaves behind:
 * plug-in beans, the two-factor table, token registrations and the config file. Each test runs
 * inside withHost, which loads the plug-in once. A start that follows a disable needs a fresh
 * load, as it does on the host. The config tests use the same file that PluginConfigManager
 * writes, so `platform.pluginsDir` must be set for the JVM.
 */
package com.torvaren.plugins.authguard

import com.torvaren.platform.api.config.PluginConfigManager
import com.torvaren.plugins.authguard.config.AuthGuardConfig
import com.torvaren.plugins.authguard.service.CaptchaStepTokenService
import com.torvaren.plugins.authguard.service.CaptchaVerificationService
import com.torvaren.plugins.authguard.service.TwoFactorService
import com.torvaren.plugins.authguard.token.MagicLoginTokenType

import io.vertx.core.json.JsonObject

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

import java.nio.file.Files
import java.nio.file.Path

class AuthGuardPluginTest {
    private val configFile = Path.of(System.getProperty("platform.pluginsDir"), "auth-guard", "config.json")

    /**
     * These are the beans that onStart must add to the plug-in context; none of them exists while
     * setup is not done.
     */
    private val startBeans = listOf(
        PluginConfigManager::class.java,
        CaptchaVerificationService::class.java,
        CaptchaStepTokenService::class.java,
        TwoFactorService::class.java
    ).map { it.name }

    private fun AuthGuardPlugin.hasStartBeans() = startBeans.all { pluginBeanContext.containsBean(it) }

    /**
     * The test opens with an uninstall so that a table left by an earlier run can't pass the first
     * checks.
     */
    @Test
    fun `waits for setup, starts once, starts again after a disable, and uninstall drops the table`() = withHost(setupDone = false) { plugin ->
        plugin.onUninstall()

        // While setup is not done, onStart does nothing: it creates no beans and no table and
        // registers no token type.
        plugin.onStart()
        assertFalse(startBeans.any { plugin.pluginBeanContext.containsBean(it) })
        assertFalse(tableExists(plugin))
        assertNull(tokenTypeRegistry.pluginTokens["auth-guard"])

        // Flipping the shared SetupManager is enough, and the next onStart creates the beans and
        // the table and registers the token type once.
        setupManager.setupDone = true
        plugin.onStart()
        assertTrue(plugin.hasStartBeans())
        assertTrue(tableExists(plugin))
        assertEquals(listOf(MagicLoginTokenType), tokenTypeRegistry.pluginTokens["auth-guard"])

        // A second start and an enable leave the single registration as it is.
        plugin.onStart()
        plugin.onEnable()
        assertEquals(listOf(MagicLoginTokenType), tokenTypeRegistry.pluginTokens["auth-guard"])

        plugin.onDisable()
        // onDisable followed by load gives a fresh context, as the host does before a restart; the
        // registry appends, so the type is now listed twice.
        plugin.load(applicationContext, "auth-guard")
        plugin.onStart()
        assertTrue(plugin.hasStartBeans())
        assertEquals(listOf(MagicLoginTokenType, MagicLoginTokenType), tokenTypeRegistry.pluginTokens["auth-guard"])

        plugin.onUninstall()
        assertFalse(tableExists(plugin))
    }

    @Test
    fun `the first start writes the default config at the newest version`() = withHost { plugin ->
        Files.deleteIfExists(configFile)

        // No config file exists, so the manager writes AuthGuardConfig's defaults stamped with the
        // highest migration target, 2, rather than 1.
        plugin.onStart()

        val written = JsonObject(Files.readString(configFile))
        assertEquals(JsonObject.mapFrom(AuthGuardConfig()).put("version", 2), written)
    }

    @Test
    fun `a version-1 config is migrated and its debug flag reaches TwoFactorService`() = withHost { plugin ->
        Files.createDirectories(configFile.parent)
        // The version-1 file sets only two captcha flags and the debug flag.
        Files.writeString(
            configFile,
            JsonObject().put("version", 1).put("captchaOnLogin", false).put("captchaOnVerifyEmail", true)
                .put("debugLogging", true).encode()
        )

        plugin.onStart()

        val written = JsonObject(Files.readString(configFile))
        assertEquals(2, written.getInteger("version"))
        val config = plugin.pluginBeanContext.getBean(PluginConfigManager::class.java).config as AuthGuardConfig
        assertFalse(config.captchaOnLogin)
        // The flags that the version-1 file lacks come out false rather than the class's true
        // defaults, so the migration, not AuthGuardConfig, sets them.
        assertFalse(config.captchaOnResetPassword)
        assertTrue(config.captchaOnVerifyEmail)
        assertFalse(config.captchaOnVerifyNewEmail)
        assertFalse(config.captchaOnRenewPassword)
        // The service bean's debugLogging matches the migrated config's true value.
        assertTrue(plugin.pluginBeanContext.getBean(TwoFactorService::class.java).debugLogging)
    }
}
