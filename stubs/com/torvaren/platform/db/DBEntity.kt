// Stands in for the host platform's entity base: the real platform can't be had here.
package com.torvaren.platform.db

abstract class DBEntity
