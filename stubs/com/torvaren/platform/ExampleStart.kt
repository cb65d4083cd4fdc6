// Stands in for the host platform: its example start, which does the host's part and no more.
package com.torvaren.platform

import com.torvaren.platform.api.PluginDatabaseManager
import com.torvaren.platform.setup.SetupManager
import com.torvaren.platform.token.TokenTypeRegistry
import com.torvaren.plugins.authguard.AuthGuardPlugin
import io.vertx.core.Vertx
import io.vertx.kotlin.coroutines.coAwait
import io.vertx.mysqlclient.MySQLBuilder
import io.vertx.mysqlclient.MySQLConnectOptions
import io.vertx.sqlclient.Pool
import kotlinx.coroutines.runBlocking
import org.springframework.context.annotation.AnnotationConfigApplicationContext

/**
 * Vert.x, the MySQL pool on the database that DB_HOST, DB_PORT, DB_NAME, DB_USER and DB_PASSWORD
 * name (this machine's by default), and the host's context with the beans that plug-ins ask for.
 */
class ExampleHost(setupDone: Boolean) {
    val vertx: Vertx = Vertx.vertx()
    val pool: Pool = MySQLBuilder.pool()
        .connectingTo(
            MySQLConnectOptions()
                .setHost(System.getenv("DB_HOST") ?: "localhost")
                .setPort((System.getenv("DB_PORT") ?: "3306").toInt())
                .setDatabase(System.getenv("DB_NAME") ?: "authguard")
                .setUser(System.getenv("DB_USER") ?: "authguard")
                .setPassword(System.getenv("DB_PASSWORD") ?: "authguard")
        )
        .using(vertx)
        .build()
    val setupManager = SetupManager(setupDone)
    val tokenTypeRegistry = TokenTypeRegistry()
    val applicationContext = AnnotationConfigApplicationContext().apply {
        refresh()
        beanFactory.registerSingleton(Vertx::class.java.name, vertx)
        beanFactory.registerSingleton(PluginDatabaseManager::class.java.name, PluginDatabaseManager(pool))
        beanFactory.registerSingleton(SetupManager::class.java.name, setupManager)
        beanFactory.registerSingleton(TokenTypeRegistry::class.java.name, tokenTypeRegistry)
    }

    suspend fun close() {
        vertx.close().coAwait()
    }
}

fun main() = runBlocking {
    val host = ExampleHost(setupDone = true)
    val plugin = AuthGuardPlugin()

    plugin.load(host.applicationContext, "auth-guard")
    plugin.onStart()
    plugin.onEnable()

    println("Beans of ${plugin.pluginId}: ${plugin.pluginBeanContext.beanFactory.singletonNames.filter { it.startsWith("com.torvaren.") }}")
    println("Token types of ${plugin.pluginId}: ${host.tokenTypeRegistry.pluginTokens[plugin.pluginId]}")

    plugin.onDisable()
    host.close()
}
