// Stands in for the host platform's setup manager: the real platform can't be had here.
package com.torvaren.platform.setup

class SetupManager(var setupDone: Boolean = false) {
    fun isSetupDone() = setupDone
}
