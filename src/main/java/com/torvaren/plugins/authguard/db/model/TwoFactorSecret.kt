/*
 * Database entity storing a user's two-factor secret, its enabled flag and creation time in
 * milliseconds.
 */
package com.torvaren.plugins.authguard.db.model

import com.torvaren.platform.db.DBEntity

open class TwoFactorSecret(
    var id: Long = -1,
    val userId: Long = -1,
    val secret: String = "",
    val enabled: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
) : DBEntity()
