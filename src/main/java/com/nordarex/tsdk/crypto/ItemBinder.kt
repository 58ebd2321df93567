package com.nordarex.tsdk.crypto

class ItemBinder(
    private val context: RecordHolder,
    private val validator: Validator,
    private val limit: Limit,
) {

    fun bind() {
        bindItems(items = this)
    }

    /**
     * Internal accessors let TextStyleAction read this binder's private fields.
     */
    internal companion object {

        fun validatorOf(items: ItemBinder)
                = items.validator


        fun limitOf(items: ItemBinder)
                = items.limit


        fun contextOf(items: ItemBinder)
                = items.context


        /**
         * Builds both commands on the same record; the property command is set up before the
         * dispatch command.
         */
        fun bindItems(items: ItemBinder) {
            PropertyCommand(contextOf(items)).onResult(LayoutAnimationAction)
            DispatchCommand(contextOf(items)).onResult(TextStyleAction(items))
        }
    }
}
