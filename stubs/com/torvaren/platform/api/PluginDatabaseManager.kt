// Stands in for the host platform's plug-in database manager: the real platform can't be had here.
package com.torvaren.platform.api

import com.torvaren.platform.db.Dao
import io.vertx.sqlclient.Pool

class PluginDatabaseManager(private val pool: Pool) {
    suspend fun initialize(plugin: PanoPlugin) {
        plugin.pluginBeanContext.getBeansOfType(Dao::class.java).values.forEach { it.init(pool) }
    }

    suspend fun uninstall(plugin: PanoPlugin) {
        plugin.pluginBeanContext.getBeansOfType(Dao::class.java).values.forEach { it.uninstall(pool) }
    }
}
