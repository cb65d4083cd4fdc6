// Stands in for the host platform's mail parameters: the real platform can't be had here.
package com.torvaren.platform.mail

interface MailParameters
