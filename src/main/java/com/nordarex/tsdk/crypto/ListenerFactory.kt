package com.nordarex.tsdk.crypto

object ListenerFactory {
    @JvmStatic
    fun create(
        option: Theme,
        header: TerminalSessionState,
        center: Palette,
        footer: Top,
        branding: Margin?,
    ): Listener = createListener(theme = option, sessionEnvironment = header, palette = center, biometrics = footer, advancedProfile = branding)

    private fun createListener(
        theme: Theme,
        sessionEnvironment: TerminalSessionState,
        palette: Palette,
        biometrics: Top,
        advancedProfile: Margin?,
    ): Listener {
        // An enabled profile skips this branch entirely, so biometrics and palette are left
        // untouched.
        if (advancedProfile == null || !advancedProfile.isEnabled()) {
            if (theme == Theme.DEFAULT) {
                biometrics.configure { current ->
                    val settings = Settings.withHandler(current, exceptionHandler())
                    val catalog = settings.details().catalog()
                    val found = catalog.find(ContainerProvider.current().name())
                    // When no catalog entry matches the current container's name, the settings
                    // pass through unchanged.
                    if (found != null) {
                        // Registers the found entry with both options switched off
                        settings.handler().add(Entry(found).apply {
                            options { flags ->
                                flags.setEnabled(false)
                                flags.setStrict(false)
                            }
                        })
                    }
                    settings
                }
            }
            palette.update()

            return Listener(sessionEnvironment)
        }
        // An enabled but invalid profile yields a default Listener instead of falling back to the
        // session setup above.
        return if (advancedProfile.isValid()) {
            Listener(advancedProfile.value())
        } else {
            Listener()
        }
    }
}
