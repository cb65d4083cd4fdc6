// Stands in for the host platform's token registry: the real platform can't be had here.
package com.torvaren.platform.token

import java.util.concurrent.ConcurrentHashMap

interface TokenType

class TokenTypeRegistry {
    /**
     * The token types of each plug-in, by plug-in id.
     */
    val pluginTokens = ConcurrentHashMap<String, MutableList<TokenType>>()

    fun registerPluginToken(pluginId: String, tokenType: TokenType) {
        pluginTokens.getOrPut(pluginId) { mutableListOf() } += tokenType
    }
}
