package com.torvaren.plugins.authguard.config

/**
 * The captcha flags are the ones AuthGuardConfigMigration1to2 writes; each defaults to true.
 */
class AuthGuardConfig(
    var debugLogging: Boolean = false,
    var captchaOnLogin: Boolean = true,
    var captchaOnResetPassword: Boolean = true,
    var captchaOnVerifyEmail: Boolean = true,
    var captchaOnVerifyNewEmail: Boolean = true,
    var captchaOnRenewPassword: Boolean = true
)
