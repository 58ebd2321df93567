package com.nordarex.tsdk.crypto

public class LanguageAdapter(context: HolderContext) : BaseHolder<FieldFlags>(context,
        Registry.languageEntry(), FieldFlags())
