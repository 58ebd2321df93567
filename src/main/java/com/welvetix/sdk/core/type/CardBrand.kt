/*
 * Lists the card brands the code recognizes, with UNKNOWN as the fallback, and maps free-text
 * brand names to them through the companion's from function.
 */
package com.welvetix.sdk.core.type

import java.util.Locale

enum class CardBrand {

    MASTERCARD,

    VISA,

    AMERICAN_EXPRESS,

    DINERS_CLUB,

    DISCOVER,

    ENROUTE,

    JCB,

    VISA_ELECTRON,

    ELECTRON,

    MAESTRO,

    ELO,

    AURA,

    TICKET,

    HIPERCARD,

    BANESCARD,

    HIPER,

    ALELO,

    VR,

    SODEXO,

    CREDTODOS,

    CHINA_UNION_PAY,

    /**
     * from returns UNKNOWN for any name it doesn't match, including empty or blank input.
     */
    UNKNOWN;

    companion object {

        @JvmStatic
        fun from(name: String): CardBrand =
            when (name.trim().uppercase(Locale.ROOT)) {
                "MASTERCARD" ->
                    MASTERCARD

                "VISA" ->
                    VISA

                "AMERICAN EXPRESS" ->
                    AMERICAN_EXPRESS

                "DINERS CLUB" ->
                    DINERS_CLUB

                "DISCOVER" ->
                    DISCOVER

                "ENROUTE" ->
                    ENROUTE

                "JCB" ->
                    JCB

                "VISA ELECTRON" ->
                    VISA_ELECTRON

                "ELECTRON" ->
                    ELECTRON

                "MAESTRO" ->
                    MAESTRO

                "ELO" ->
                    ELO

                "AURA" ->
                    AURA

                "TICKET" ->
                    TICKET

               "HIPERCARD" ->
                   HIPERCARD

                "BANESCARD" ->
                   BANESCARD

                "HIPER" ->
                   HIPER

                "ALELO" ->
                   ALELO

                "VR" ->
                   VR

                "SODEXO" ->
                   SODEXO

                "CREDTODOS" ->
                   CREDTODOS

                "CHINA UNION PAY" ->
                   CHINA_UNION_PAY

                else ->
                    UNKNOWN
            }
    }
}
