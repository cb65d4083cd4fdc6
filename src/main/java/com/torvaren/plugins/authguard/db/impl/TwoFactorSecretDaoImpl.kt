/*
 * Stores two-factor secrets in a MySQL table with one row per user, enforced by a unique index on
 * userId. init creates the table if it is missing and uninstall drops it. The other methods read,
 * insert-or-replace, delete and toggle a row by userId, and each suspends until its query
 * completes through coAwait.
 */
package com.torvaren.plugins.authguard.db.impl

import com.torvaren.platform.annotation.Dao
import com.torvaren.plugins.authguard.db.dao.TwoFactorSecretDao
import com.torvaren.plugins.authguard.db.model.TwoFactorSecret

import io.vertx.kotlin.coroutines.coAwait
import io.vertx.sqlclient.SqlClient
import io.vertx.sqlclient.Tuple

import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Scope

@Dao
@Scope("singleton")
@Lazy
class TwoFactorSecretDaoImpl : TwoFactorSecretDao() {

    /**
     * The table name combines tablePrefix and tableName from the base Dao. IF NOT EXISTS makes
     * repeated initialization harmless.
     */
    override suspend fun init(sqlClient: SqlClient) {
        sqlClient.query(
            """
                    CREATE TABLE IF NOT EXISTS `$tablePrefix$tableName` (
                        `id` BIGINT NOT NULL AUTO_INCREMENT,
                        `userId` BIGINT NOT NULL,
                        `secret` VARCHAR(255) NOT NULL,
                        `enabled` TINYINT(1) NOT NULL DEFAULT 0,
                        `createdAt` BIGINT NOT NULL,
                        PRIMARY KEY (`id`),
                        UNIQUE KEY `idx_userId` (`userId`)
                    ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='Two-factor authentication secrets for users.';
                """.trimIndent()
        ).execute().coAwait()
    }

    override suspend fun getByUserId(userId: Long, sqlClient: SqlClient): TwoFactorSecret? {
        val sql = "SELECT ${toTableQuery(fields)} FROM `$tablePrefix$tableName` WHERE `userId` = ?"

        // The unique userId index allows at most one row, so firstOrNull returns that row or null
        // when the user has none.
        return sqlClient.preparedQuery(sql).execute(Tuple.of(userId)).coAwait().toEntities().firstOrNull()
    }

    /**
     * The duplicate-key clause fires on the unique userId. For example, re-enrolling user 7
     * overwrites its secret, enabled flag and createdAt in the existing row, keeping its id,
     * instead of adding a second row.
     */
    override suspend fun upsert(twoFactorSecret: TwoFactorSecret, sqlClient: SqlClient) {
        val sql = """
            INSERT INTO `$tablePrefix$tableName` (`userId`, `secret`, `enabled`, `createdAt`)
            VALUES (?, ?, ?, ?)
            ON DUPLICATE KEY UPDATE
                `secret` = VALUES(`secret`),
                `enabled` = VALUES(`enabled`),
                `createdAt` = VALUES(`createdAt`)
        """.trimIndent()

        sqlClient.preparedQuery(sql)
            .execute(
                Tuple.of(
                    twoFactorSecret.userId,
                    twoFactorSecret.secret,
                    if (twoFactorSecret.enabled) 1 else 0,
                    twoFactorSecret.createdAt
                )
            )
            .coAwait()
    }

    /**
     * Deleting for a user with no row affects zero rows and does not fail.
     */
    override suspend fun deleteByUserId(userId: Long, sqlClient: SqlClient) {
        val sql = "DELETE FROM `$tablePrefix$tableName` WHERE `userId` = ?"

        sqlClient.preparedQuery(sql).execute(Tuple.of(userId)).coAwait()
    }

    /**
     * Only the enabled column changes. If no row exists for userId, nothing is updated and no row
     * is created, so upsert must have stored a secret first.
     */
    override suspend fun setEnabled(userId: Long, enabled: Boolean, sqlClient: SqlClient) {
        val sql = "UPDATE `$tablePrefix$tableName` SET `enabled` = ? WHERE `userId` = ?"

        sqlClient.preparedQuery(sql)
            .execute(Tuple.of(if (enabled) 1 else 0, userId))
            .coAwait()
    }

    /**
     * IF EXISTS lets uninstall run even when init never created the table.
     */
    override suspend fun uninstall(sqlClient: SqlClient) {
        sqlClient.query("DROP TABLE IF EXISTS `$tablePrefix$tableName`").execute().coAwait()
    }
}
