package com.nordarex.tsdk.crypto

public class LanguageAdapter(context: Binder) : BaseHolder<FieldFlags>(context,
        Registry.languageEntry(), FieldFlags())
