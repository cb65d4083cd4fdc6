/*
 * A stateless token type, which starting the plug-in registers under the plug-in's id.
 */
package com.torvaren.plugins.authguard.token

import com.torvaren.platform.token.TokenType

data object MagicLoginTokenType : TokenType
