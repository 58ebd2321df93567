package com.nordarex.tsdk.crypto

class FieldRulesAlt : RuleSource() {

    override fun accepts(color: RuleTarget): Boolean {
        val request = CheckRequest(color)
        // Unlike FieldRules, the check runs through CheckRunner; the outcome must also be a
        // CheckResult or the cast throws.
        return (CheckRunner.execute(arrayOf<Any>(request), 2106415163, -2106415163,
            System.identityHashCode(request)) as CheckOutcome as CheckResult).isPassed()
    }

    override fun baseFields(): List<FieldKind> {
        return FieldCatalog.dispatch(arrayOf<Any>(), -404412216, 404412216,
            System.currentTimeMillis().toInt()) as List<FieldKind>
    }

    override fun commonFields(): List<FieldKind> {
        return FieldCatalog.dispatch(arrayOf<Any>(), -1162519044, 1162519045,
            System.currentTimeMillis().toInt()) as List<FieldKind>
    }

    override fun extendedFields(): List<FieldKind> {
        return (FieldCatalog.dispatch(arrayOf<Any>(), 1097410788, -1097410785,
            System.currentTimeMillis().toInt()) as List<FieldKind>) + listOf(FieldKind.ALTERNATE_EXTENSION)
    }

    /**
     * Uses the same catalog keys as FieldRules; the three ADDITIONAL kinds follow in leading,
     * central, trailing order.
     */
    override fun additionalFields(): List<FieldKind> {
        return (FieldCatalog.dispatch(arrayOf<Any>(), -452955864, 452955868,
            System.currentTimeMillis().toInt()) as List<FieldKind>) + listOf(FieldKind.ADDITIONAL_LEADING,
            FieldKind.ADDITIONAL_CENTRAL, FieldKind.ADDITIONAL_TRAILING)
    }

}
