/*
 * Decides whether a focus change may go ahead, using a SecureConfig and a KeyBuffer looked up
 * through the context. dispatch picks a branch that either reports a ReaderStatus and returns
 * null, or reaches dispatchFocus. dispatchFocus may pass on to dispatchWithState before it invokes
 * onFocusChange. A null result therefore means a status was reported or dispatch was refused, not
 * that the callback returned null.
 */
package com.nordarex.tsdk.crypto

class LazyViewProvider(
    private val context: KeyContext,
    private val onFocusChange: () -> EventResult
) {

    fun dispatch(): EventResult? {
        val detail = DetailsCache(context)
        val config = detail.lookup() as SecureConfig
        val keyHolder = KeyBufferHolder(context)
        val keyBuffer = keyHolder.lookup() as KeyBuffer
        val ready = config.isReady()
        // When config isn't ready, only an empty or locked buffer goes on; otherwise null returns
        // before VisibilityAction is applied.
        if (ready == false) {
            val emptyOrLocked = keyBuffer.isEmpty() || keyBuffer.isLocked()
            if (!emptyOrLocked) {
                return null
            }
        }
        val processor = ChoiceModeProvider(context)
        processor.update(VisibilityAction)
        // A non-empty locked buffer, or an empty expired one, falls through to the reset check
        // below.
        if (!keyBuffer.isEmpty()) {
            if (!keyBuffer.isLocked()) {
                return dispatchFocus(config, keyBuffer)
            }
        } else {
            // Suspension is checked only when the buffer is empty.
            if (config.isSuspended()) {
                return reportSuspended()
            }
            if (!keyBuffer.isExpired()) {
                return dispatchFocus(config, keyBuffer)
            }
        }
        if (config.requiresReset()) {
            return requestReset()
        }
        return dispatchFocus(config, keyBuffer)
    }

    private fun reportSuspended(): EventResult? {
        DispatchControllerHolder(context).update(DividerPaddingAction)
        context.reportStatus(ReaderStatus.SUSPENDED)
        return null
    }

    private fun requestReset(): EventResult? {
        context.reportStatus(ReaderStatus.RESET_REQUIRED)
        return null
    }

    private fun dispatchFocus(config: SecureConfig, keyBuffer: KeyBuffer): EventResult? {
        val state = ReaderStateHolder(context).lookup() as ReaderState
        // The session path needs both conditions: config has a session and the buffer is
        // session-bound.
        if (config.hasSession() && keyBuffer.isSessionBound()) {
            return dispatchWithState(state, config, keyBuffer)
        }
        if (keyBuffer.needsUpdate() && state.isActive()) {
            context.reportStatus(ReaderStatus.UPDATE_REQUIRED)
            return null
        }
        return onFocusChange()
    }

    private fun dispatchWithState(state: ReaderState, config: SecureConfig, keyBuffer: KeyBuffer): EventResult? {
        val info = (ReaderInfoHolder(context).lookup() as ReaderInfoSource).currentInfo()
        if (info.isSupported() && !info.isConfigured()) {
            context.reportStatus(ReaderStatus.NOT_CONFIGURED)
            return null
        }
        if (keyBuffer.isExpired() && config.requiresReset()) {
            return requestReset()
        }
        if (keyBuffer.needsUpdate() && state.isActive()) {
            context.reportStatus(ReaderStatus.UPDATE_REQUIRED)
            return null
        }
        // ImageResetAction is installed only on this path, after every status check has passed.
        DispatchControllerHolder(context).update(ImageResetAction)
        return onFocusChange()
    }
}
