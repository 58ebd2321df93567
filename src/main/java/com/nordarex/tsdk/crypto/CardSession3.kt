/*
 * Turns the end of a card session into an EventResult: a timeout or cancellation gives an
 * unnotified STANDARD failure, while a response is stored on the owner and then checked against
 * the stored configuration records. checkStoredConfig decodes those records and runs
 * CardSessionLambda through a ConfigChangeSet, which reports acceptance through a shared flag.
 * When nothing is accepted, the records are written back, listeners are told, and the task
 * continues; otherwise it completes.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Ref

class CardSession3(
    owner: Owner,
    merchantDto: MerchantDto,
    builder: RequestBuilder,
    private val configListener: ConfigListener,
    private val delayedRunner: DelayedRunner,
) : BaseCoroutineTask(owner, merchantDto, builder) {

    /**
     * Differs from onCancelled only in the failure reason.
     */
    override fun onTimeout(): EventResult {
        return requestBuilder().createResult(
            owner(),
            merchant(),
            Flavor.STANDARD,
            reason = FailureReason.TIMEOUT,
            notify = false,
        )
    }

    override fun onCancelled(): EventResult {
        return requestBuilder().createResult(
            owner(),
            merchant(),
            Flavor.STANDARD,
            reason = FailureReason.CANCELLED,
            notify = false,
        )
    }

    override fun onResponse(stView: ScrollRenderer): EventResult {
        owner().storeResponse(stView.firstCode, stView.secondCode, stView.binding)
        val (present, binding) = checkStoredConfig(owner())

        // No stored configuration was accepted: keep the received records and notify listeners.
        if (!present) {
            // Reading the value back means the event carries what the owner now holds under
            // bindingKey.
            owner().write(PinPadConfigHolder.bindingKey, binding)
            val event = ConfigChangedEvent(owner().read(PinPadConfigHolder.bindingKey))
            delayedRunner.trigger()
            configListener.onConfigChanged(event)
            return EventResult.CONTINUE
        }
        return EventResult.COMPLETE
    }

    private companion object {
        /**
         * Decodes the stored records, applies each one through a config change set and reports
         * whether any of them passed validation, together with the decoded records.
         */
        fun checkStoredConfig(owner: Owner): Pair<Boolean, Binding> {
            // A mutable holder lets CardSessionLambda report acceptance back here, since it cannot
            // assign a local variable of this method.
            val found = Ref.BooleanRef()
            val record: ConfigRecord? = owner.read(PinPadConfigHolder.recordKey)
            val bytes: ByteArray? = record?.encoded()
            val binding = ConfigRecord.decodeList(bytes, 0)
            ConfigChangeSet.build(ConfigEditor(owner), CardSessionLambda(binding, owner, found))
            return found.element to binding
        }
    }
}
