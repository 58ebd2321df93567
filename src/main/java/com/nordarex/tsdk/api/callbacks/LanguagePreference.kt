package com.nordarex.tsdk.api.callbacks

interface LanguagePreference {
    val code: String
}
