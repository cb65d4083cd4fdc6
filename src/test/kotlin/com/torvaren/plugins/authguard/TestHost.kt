/*
 * Gives each test a fresh example host with AuthGuardPlugin loaded and closes the host afterwards;
 * a helper asks the database whether the plug-in's table exists.
 */
package com.torvaren.plugins.authguard

import com.torvaren.platform.ExampleHost
import com.torvaren.plugins.authguard.db.dao.TwoFactorSecretDao

import io.vertx.kotlin.coroutines.coAwait
import kotlinx.coroutines.runBlocking

/**
 * Runs the block with AuthGuardPlugin loaded as "auth-guard" in the example host, on MariaDB.
 */
fun withHost(setupDone: Boolean = true, block: suspend ExampleHost.(AuthGuardPlugin) -> Unit) = runBlocking {
    val host = ExampleHost(setupDone)
    val plugin = AuthGuardPlugin().apply { load(host.applicationContext, "auth-guard") }

    try {
        host.block(plugin)
    } finally {
        // This runs even when the block throws, so Vert.x is closed after every test.
        host.close()
    }
}

suspend fun ExampleHost.tableExists(plugin: AuthGuardPlugin): Boolean {
    val dao = plugin.pluginBeanContext.getBean(TwoFactorSecretDao::class.java)

    // One row means that the prefixed table exists.
    return pool.query("SHOW TABLES LIKE '${dao.tablePrefix}${dao.tableName}'").execute().coAwait().size() == 1
}
