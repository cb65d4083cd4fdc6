// Stands in for the host platform's annotation: the real platform can't be had here.
package com.torvaren.platform.annotation

import org.springframework.stereotype.Component

/**
 * Marks a plug-in's DAO, so that scanning the plug-in's package makes it a bean.
 */
@Target(AnnotationTarget.CLASS)
@Component
annotation class Dao
