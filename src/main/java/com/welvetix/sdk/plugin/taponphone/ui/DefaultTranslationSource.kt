package com.welvetix.sdk.plugin.taponphone.ui

import com.welvetix.sdk.core.event.ApplicationEvent
import com.welvetix.sdk.core.i18n.MessageEvent
import com.welvetix.sdk.core.i18n.TranslationSource

/**
 * DefaultTranslationSource should provide the default strings in Portuguese.
 *
 * It uses a simple memory [MutableMap] to hold the data in memory but make the same contract as
 * [TranslationSource] interface.
 *
 * @property translationMap A map with the translated messages (in this case in Portuguese).
 */
internal class DefaultTranslationSource : TranslationSource {

    /**
     * A var because initDefaults replaces the whole map after construction.
     */
    private var translationMap: MutableMap<ApplicationEvent, MessageEvent> = mutableMapOf()

    init {
        initDefaults()
    }

    /**
     * Method responsible for populating the [translationMap] with default translations.
     */
    private fun initDefaults() {
        // Each key appears once, as a repeated key would let the later pair win. StartPaymentProcess
        // resolves to "Iniciando pagamento". Any event left out of this map makes
        // get return null until put adds it.
        translationMap = mutableMapOf(
                ApplicationEvent.StartActiveTerminal to MessageEvent("Iniciando ativação"),
                ApplicationEvent.CompleteActiveTerminal to MessageEvent("Ativação completa"),
                ApplicationEvent.StartPaymentProcess to MessageEvent("Iniciando pagamento"),
                ApplicationEvent.StartContactlessReading to MessageEvent("Lendo cartão \nNão afaste"),
                ApplicationEvent.CompleteContactlessReading to MessageEvent("Aproxime o cartão"),
                ApplicationEvent.StartCardReading to MessageEvent("Aproxime o cartão"),
                ApplicationEvent.CompleteCardReading to MessageEvent("Processando pagamento"),
                ApplicationEvent.CompletePaymentProcess to MessageEvent("Processando pagamento"),
                ApplicationEvent.AuthorisingPleaseWait to MessageEvent("Processando pagamento"),
                ApplicationEvent.StartPinInput to MessageEvent("Insira a senha"),
                ApplicationEvent.StartCardReadingAgain to MessageEvent("Reaproxime o cartão"),
                ApplicationEvent.VerifyDevice to MessageEvent("Verifique o telefone"),
                ApplicationEvent.ApprovedPleaseSign to MessageEvent("Transação aprovada\nPor favor, assine"),
                ApplicationEvent.TryAnotherCard to MessageEvent("Tente outro cartão"),
                ApplicationEvent.HoldCard to MessageEvent("Não afaste o cartão"),
        )
    }

    /**
     * @param event The [ApplicationEvent] to retrieve the event.
     * @return The translated message or null that is the same as not found.
     */
    override fun get(event: ApplicationEvent): MessageEvent? = translationMap[event]

    /**
     * We can add translations at run time. If the key already exists, the older value will be
     * overwritten with the new value.
     * @param event The [ApplicationEvent] to add as a key in the [translationMap].
     * @param message The value translated and ready to be used for that [ApplicationEvent].
     */
    override fun put(event: ApplicationEvent, message: MessageEvent) {
        // put changes only this instance, and get returns the new value from then on.
        translationMap[event] = message
    }

    companion object TranslationSourceKeys {
        const val INSTALLMENTS = "Installments"
    }
}
