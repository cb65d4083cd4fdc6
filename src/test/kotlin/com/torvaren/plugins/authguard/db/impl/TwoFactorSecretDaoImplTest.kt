/*
 * Exercises TwoFactorSecretDao against the real database: upsert as insert and as overwrite,
 * per-user enabling, lookups of absent users, and deletes.
 */
package com.torvaren.plugins.authguard.db.impl

import com.torvaren.plugins.authguard.db.dao.TwoFactorSecretDao
import com.torvaren.plugins.authguard.db.model.TwoFactorSecret
import com.torvaren.plugins.authguard.withHost

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TwoFactorSecretDaoImplTest {
    /**
     * Compares every column except id, which the test checks on its own; a missing row gives null.
     */
    private fun TwoFactorSecret?.columns() = this?.let { listOf(it.userId, it.secret, it.enabled, it.createdAt) }

    @Test
    fun `stores, overwrites, enables and deletes a user's secret`() = withHost { plugin ->
        plugin.onStart()
        val dao = plugin.pluginBeanContext.getBean(TwoFactorSecretDao::class.java)
        // Rows left by earlier runs would break the first read, so both users are deleted first.
        listOf(1001L, 1002L).forEach { dao.deleteByUserId(it, pool) }

        dao.upsert(TwoFactorSecret(userId = 1001, secret = "AAAA", enabled = false, createdAt = 1000), pool)
        val first = dao.getByUserId(1001, pool)
        assertEquals(listOf(1001L, "AAAA", false, 1000L), first.columns())

        dao.upsert(TwoFactorSecret(userId = 1001, secret = "BBBB", enabled = true, createdAt = 2000), pool)
        val second = dao.getByUserId(1001, pool)
        assertEquals(listOf(1001L, "BBBB", true, 2000L), second.columns())
        // A second upsert for user 1001 overwrites the same row: the secret, flag and time are
        // new, and the id is the same.
        assertEquals(first!!.id, second!!.id)

        dao.upsert(TwoFactorSecret(userId = 1002, secret = "CCCC", enabled = true, createdAt = 3000), pool)
        dao.setEnabled(1001, false, pool)
        assertEquals(false, dao.getByUserId(1001, pool)?.enabled)
        assertEquals(true, dao.getByUserId(1002, pool)?.enabled)

        // Enabling or deleting user 1003, who has no row, creates nothing and leaves the other
        // users unchanged.
        dao.setEnabled(1003, true, pool)
        dao.deleteByUserId(1003, pool)
        assertNull(dao.getByUserId(1003, pool))
        assertEquals(listOf(1001L, "BBBB", false, 2000L), dao.getByUserId(1001, pool).columns())
        assertEquals(listOf(1002L, "CCCC", true, 3000L), dao.getByUserId(1002, pool).columns())

        dao.deleteByUserId(1001, pool)
        assertNull(dao.getByUserId(1001, pool))
        assertEquals("CCCC", dao.getByUserId(1002, pool)?.secret)
        // Removes the test's users so that the next run starts without them.
        dao.deleteByUserId(1002, pool)
    }
}
