package com.nordarex.tsdk.crypto

internal class TextStyleAction(
    private val binder: ItemBinder,
) : (DispatchController) -> Unit {

    override fun invoke(controller: DispatchController) {

        // Both keys present: flag only when the card check fails; otherwise release the record.
        if (ItemBinder.contextOf(binder).matches(KeyHolder.keyOf(Registry.primaryKey()))
            && ItemBinder.contextOf(binder).matches(KeyHolder.keyOf(Registry.secondaryKey()))
        ) {
            if (!CardValidator.validate(ItemBinder.contextOf(binder)))
                controller.restoreMode()
        } else {
            ItemBinder.contextOf(binder).release()
        }

        // Uses the min-height expected amount when the selector key matches; otherwise it parses
        // the screen value. Either cast throws ClassCastException if execute returns another
        // response type.
        val integrity: Amount =
            if (ItemBinder.contextOf(binder).matches(KeyHolder.keyOf(Registry.selectorKey())))
                (MinHeightAdapter(ItemBinder.contextOf(binder)).execute() as MinHeightResponse).expected()
            else
                AmountParser.parse((ScreenController(ItemBinder.contextOf(binder)).execute() as ScreenResponse).value())

        // Strictly below the limit; an amount equal to the limit adds no padding.
        if (integrity < ItemBinder.limitOf(binder).value())
            controller.applyPadding()

        // A missing min height passes null to the validator.
        if (Validator.matches(ItemBinder.validatorOf(binder), ItemBinder.contextOf(binder).minHeight()?.string()))
            controller.refreshView()

        if (ItemBinder.contextOf(binder).hasKey(KeyHolder.keyOf(Registry.presenceKey()))
            && ItemBinder.contextOf(binder).hasKey(KeyHolder.keyOf(Registry.currentKey()))) {
            // Compares byte content, not array identity.
            if (!ItemBinder.contextOf(binder).valueFor(Registry.currentKey())
                    .raw().contentEquals(ItemBinder.contextOf(binder).valueFor(Registry.referenceKey()).raw())
            )
                controller.restoreColor()

            // Strictly above the limit; an equal title triggers nothing.
            if ((ColorAdapter(ItemBinder.contextOf(binder)).execute() as ColorResponse).title() > ItemBinder.limitOf(binder).value())
                controller.notifyChange()
        }
    }
}
