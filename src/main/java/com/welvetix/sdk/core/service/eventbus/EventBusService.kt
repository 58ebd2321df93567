/*
 * Contract for posting events and for adding or removing function subscribers that receive them.
 */
package com.welvetix.sdk.core.service.eventbus

import com.welvetix.sdk.core.exception.ZoopException
import kotlin.reflect.KFunction

interface EventBusService {
    fun fire(event: Any)

    @Throws(ZoopException::class)
    fun subscribe(subject: KFunction<Unit>)
    fun unsubscribe(subject: KFunction<Unit>)
}
