// Stands in for the host platform's DAO base: the real platform can't be had here.
package com.torvaren.platform.db

import io.vertx.core.json.JsonObject
import io.vertx.sqlclient.Row
import io.vertx.sqlclient.RowSet
import io.vertx.sqlclient.SqlClient
import java.lang.reflect.Modifier

abstract class Dao<T : DBEntity>(private val entityClass: Class<T>) {
    /**
     * The entity's name in snake case: TwoFactorSecret becomes two_factor_secret.
     */
    val tableName: String = entityClass.simpleName.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()

    /**
     * A host setting, read from DB_TABLE_PREFIX.
     */
    val tablePrefix: String = System.getenv("DB_TABLE_PREFIX") ?: "platform_"

    /**
     * The entity's properties, which are the table's columns.
     */
    val fields: List<String> = entityClass.declaredFields.filterNot { Modifier.isStatic(it.modifiers) }.map { it.name }

    fun toTableQuery(fields: List<String>) = fields.joinToString(", ") { "`$it`" }

    /**
     * Maps each row to an entity by column name; a TINYINT 0 or 1 becomes a Boolean property's value.
     */
    fun RowSet<Row>.toEntities(): List<T> = map { row ->
        JsonObject(fields.associateWith { row.getValue(it) }).mapTo(entityClass)
    }

    abstract suspend fun init(sqlClient: SqlClient)

    abstract suspend fun uninstall(sqlClient: SqlClient)
}
