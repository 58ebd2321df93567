package com.nordarex.tsdk.api.callbacks

interface LanguagePreference
