// Stands in for the host platform's mail manager: the real platform can't be had here.
package com.torvaren.platform.mail

class MailManager {
    companion object {
        data class SystemParameters(val websiteUrl: String)
    }
}
