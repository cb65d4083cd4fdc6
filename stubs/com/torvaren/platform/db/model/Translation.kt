// Stands in for the host platform's translation model: the real platform can't be had here.
package com.torvaren.platform.db.model

class Translation {
    companion object {
        /**
         * Where a translation key is looked up: PLUGIN keys are in the plug-in's own translations.
         */
        enum class TranslationType { PLUGIN }
    }
}
