/*
 * Fixed PIN entry title, button labels and text sizes, plus colour and icon values that are all
 * null. Every member is a read-only val, so nothing can change at run time.
 */
package com.welvetix.sdk.plugin.taponphone

object PinTheme {
    val title = "Digite a Senha"

    val navbarTextColor: Int? = null
    val navbarBackgroundColor: Int? = null
    val navbarTextSize = 24F

    val backgroundColor: Int? = null

    val amountTextColor: Int? = null
    val amountTextSize = 28F

    val cancelButtonIcon: Int? = null
    val clearButtonIcon: Int? = null
    val enterButtonIcon: Int? = null

    val enterButtonText = "Confirmar"
    val cancelButtonText = "Cancelar"
    val clearButtonText = "Limpar"
}
