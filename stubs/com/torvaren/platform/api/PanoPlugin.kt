// Stands in for the host platform's plug-in base: the real platform can't be had here.
package com.torvaren.platform.api

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.context.ApplicationContext
import org.springframework.context.annotation.AnnotationConfigApplicationContext

abstract class PanoPlugin {
    lateinit var pluginId: String
    lateinit var applicationContext: ApplicationContext
    lateinit var pluginBeanContext: AnnotationConfigApplicationContext

    val logger: Logger = LoggerFactory.getLogger(javaClass)

    /**
     * The host's part: it calls this when it loads the plug-in, and again before a start that
     * follows a disable, so that each start gets a fresh plug-in context.
     */
    fun load(applicationContext: ApplicationContext, pluginId: String) {
        this.applicationContext = applicationContext
        this.pluginId = pluginId
        pluginBeanContext = AnnotationConfigApplicationContext().apply {
            parent = applicationContext
            scan(this@PanoPlugin.javaClass.packageName)
            refresh()
        }
    }

    open suspend fun onStart() {}

    open suspend fun onEnable() {}

    open suspend fun onDisable() {}

    open suspend fun onUninstall() {}
}
