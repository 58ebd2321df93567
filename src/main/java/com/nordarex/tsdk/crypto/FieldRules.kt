package com.nordarex.tsdk.crypto

class FieldRules : RuleSource() {

    // The check and the field lists come from FieldCatalog, selected by key.
    override fun accepts(color: RuleTarget): Boolean {
        // A result that is not a Boolean makes the cast throw rather than return false.
        return FieldCatalog.dispatch(arrayOf<Any>(color), 1780463378, -1780463376,
            System.currentTimeMillis().toInt()) as Boolean
    }

    override fun baseFields(): List<FieldKind> {
        return FieldCatalog.dispatch(arrayOf<Any>(), -404412216, 404412216,
            System.currentTimeMillis().toInt()) as List<FieldKind>
    }

    override fun commonFields(): List<FieldKind> {
        return FieldCatalog.dispatch(arrayOf<Any>(), -1162519044, 1162519045,
            System.currentTimeMillis().toInt()) as List<FieldKind>
    }

    /**
     * The catalog list is kept as returned and STANDARD_EXTENSION is appended last, so this list
     * always ends with it.
     */
    override fun extendedFields(): List<FieldKind> {
        return (FieldCatalog.dispatch(arrayOf<Any>(), 1097410788, -1097410785,
            System.currentTimeMillis().toInt()) as List<FieldKind>) + listOf(FieldKind.STANDARD_EXTENSION)
    }

    override fun additionalFields(): List<FieldKind> {
        return FieldCatalog.dispatch(arrayOf<Any>(), -452955864, 452955868,
            System.currentTimeMillis().toInt()) as List<FieldKind>
    }

}
