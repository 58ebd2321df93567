/*
 * Turns a limit request into a TransactionCancelReason by mapping the request's tag onto one
 * operation of a single Session. The constructor builds that Session once from the six record
 * values and the callbacks. createLimit gets a Tagged from the request and passes it to wrap,
 * which chooses a Session call by the tag's subtype and wraps the outcome in ReasonLimit. Some
 * tags change the shared session, through update or reset. The companion dispatch gives static
 * access to the private newSession and wrap.
 */
package com.nordarex.tsdk.crypto

class SessionLimitFactory(
    level: RecordLevel,
    drawable: RecordDrawable,
    relative: RecordRelative,
    drawables: RecordDrawables,
    enabled: RecordEnabled,
    scope: RecordScope,
    callbacks: Callbacks
) {
    
    private var session: Session
    private val callbacks: Callbacks
    
    
    init {
        // Must run before newSession, because newSession reads this.callbacks; in the other order
        // the Session would be built before the field is set.
        this.callbacks = callbacks
        session = newSession(drawables, enabled, scope, level, drawable, relative)
    }
    
    @Synchronized
    fun createLimit(limitType: LimitRequest): TransactionCancelReason {
        // Throws ClassCastException for any LimitRequest that is not a TaggedLimitRequest.
        val request = limitType as TaggedLimitRequest
        val tag = TaggedLimitRequest.dispatch(
            arrayOf(request),
            615456135,
            -615456135,
            System.identityHashCode(request)
        ) as Tagged
        return ReasonLimit(wrap(tag))
    }
    
    
    private fun newSession(
        drawables: RecordDrawables,
        enabled: RecordEnabled,
        scope: RecordScope,
        level: RecordLevel,
        drawable: RecordDrawable,
        relative: RecordRelative
    ): Session {
        // Session takes its arguments in a different order from newSession, with callbacks placed
        // fourth.
        return Session(
            level,
            enabled,
            scope,
            callbacks,
            drawables,
            drawable,
            relative
        )
    }
    
    private fun wrap(tag: Tagged): Wrapped {
        // This when has no else branch, so it compiles only while these cases cover every Tagged
        // subtype; adding a subtype needs a new branch here.
        return when (tag) {
            is Clickable -> {
                // Both the Interpolator and the flag are read back from the tag itself before
                // update is called.
                session.update(
                    Clickable.dispatch(arrayOf(tag), 1257645901, -1257645901, System.identityHashCode(tag)) as Interpolator,
                    Clickable.dispatch(arrayOf(tag), 1522243320, -1522243319, System.identityHashCode(tag)) as Boolean
                )
                NorthAmericaEndpoint
            }
            is OnChildClick -> {
                // Clears the shared session state, so later tags on this factory see the reset
                // session.
                session.reset()
                IntegrationEndpoint
            }
            
            is Verticalish -> Menu(session.exportData())
            
            is ProgressTinted -> Color(
                Session.dispatch(arrayOf(session), 4303909, -4303908, System.identityHashCode(session)) as String
            )
            
            is CustomCallback -> DrawingCache(session.divider)
            
            is AuthRequest -> PinTint(session.iv)
            
            is Relative -> Animator(
                Session.dispatch(
                    arrayOf(
                        session,
                        Relative.dispatch(arrayOf(tag), 1050985363, -1050985363, System.identityHashCode(tag)) as String,
                        Relative.dispatch(arrayOf(tag), -1926490547, 1926490548, System.identityHashCode(tag)) as String
                    ),
                    -1673572612,
                    1673572612,
                    System.identityHashCode(session)
                ) as Boolean
            )
            
            is Left -> AsiaPacificEndpoint(
                session.process(
                    Left.dispatch(arrayOf(tag), -1228195597, 1228195597, System.identityHashCode(tag)) as ByteArray
                )
            )
            
            is RawType -> IgnoreGravity(
                Selector.dispatch(
                    arrayOf(
                        session.prepare(
                            RawType.dispatch(arrayOf(tag), 824349450, -824349450, System.identityHashCode(tag)) as ByteArray
                        )
                    ),
                    1340978750,
                    -1340978750,
                    System.currentTimeMillis().toInt()
                ) as ByteArray
            )
        }
    }
    
    companion object {
        // Picks the session builder or the tag resolver from the key values.
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any {
            // Equals key and not check, by De Morgan's law.
            val keyOnly = (key.inv() or check).inv()
            val notCheck = check.inv()
            // Equals check and not key; keyOnly or checkOnly is therefore key xor check.
            val checkOnly = (notCheck or key).inv()
            return if ((key * 399) + (check * 399) + ((keyOnly or checkOnly or (notCheck or hash).inv()) * 398) + ((key or check) *
                    -1194) + ((hash.inv() or notCheck).inv() or keyOnly or checkOnly) * 398 != 1
            ) build(args) else resolve(args)
        }
        
        private fun build(args: Array<Any?>): Any {
            // args must hold the factory followed by the six records in newSession's parameter
            // order; a wrong type fails its cast.
            val factory = args[0] as SessionLimitFactory
            return factory.newSession(
                args[1] as RecordDrawables,
                args[2] as RecordEnabled,
                args[3] as RecordScope,
                args[4] as RecordLevel,
                args[5] as RecordDrawable,
                args[6] as RecordRelative
            )
        }
        
        private fun resolve(args: Array<Any?>): Any {
            // args must hold the factory and then a Tagged; the result is the Wrapped that wrap
            // returns.
            val factory = args[0] as SessionLimitFactory
            return factory.wrap(args[1] as Tagged)
        }
    }
}
