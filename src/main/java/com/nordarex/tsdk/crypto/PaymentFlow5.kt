/*
 * Runs a payment step on a PIN pad session. runFlow suspends on the processor to get a selector,
 * reads the selector's placement, and then either starts a payment through the command dispatcher
 * or sends the selector to runCommand through the companion entry point. runCommand first checks
 * eligibility with isEligible, which may add applications to the session, and ends with
 * NOT_ELIGIBLE if the check fails. Otherwise buildSession installs the default application and
 * registers the card store, device and connection requests. The fetched application list is then
 * turned into an application whose event is put into deviceRequests.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class PaymentFlow5(
  pinPadSession: PinPadSession3,
  processor: Processor,
  commandDispatcher: CommandDispatcher,
  private val deviceRequests: Cache,
  private val resolver: Resolver
) : ComponentBase(pinPadSession, processor, commandDispatcher) {

  companion object {
    // Entry point used through the keyed dispatch tables; the key arguments are not used here.
    @JvmStatic
    fun decodeDispatch(args: Array<Any?>, key: Int, keyCheck: Int, hash: Int): Any? {
      return runCommand(args)
    }

    // args[0] is the flow, args[1] the selector to handle.
    private fun runCommand(args: Array<Any?>): Any? {
      val flow = args[0] as PaymentFlow5
      // A failed check returns the termination result at once, so the session is not built and
      // nothing is put into deviceRequests.
      if (!flow.isEligible(args[1] as Selector)) {
        return CommandDispatcher.dispatch(
          arrayOf(flow.commandDispatcher(), flow.pinPadSession(), flow.processor(), TerminationReason.NOT_ELIGIBLE),
          -429389603, 429389605, System.currentTimeMillis().toInt()
        ) as EventResult
      }
      // The session gets its default application and registered requests before the fetch request
      // is created on it.
      flow.buildSession()
      val request = FetchRequest(flow.pinPadSession())
      val response = BaseHolder.register(
        arrayOf(request), 2106415163, -2106415163, System.identityHashCode(request)
      ) as FetchResponse
      // The application is built from the list carried in the fetch response, together with the
      // same session.
      val application = ApplicationRegistry.build(
        flow.pinPadSession(),
        FetchResponse.dispatch(arrayOf(response), 1104529132, -1104529132, System.identityHashCode(response)) as List<*>
      )
      flow.deviceRequests.put(ApplicationEvent(application))
      return EventResult.COMPLETED
    }
  }

  suspend fun runFlow(): EventResult {
    val processor = processor()
    // The continuation goes to the processor, which resumes it with the selector later; if the
    // dispatch returns a value instead of suspending, that value is used directly.
    val catalog = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
      Processor.dispatch(arrayOf(processor, continuation), 609269511, -609269508, System.identityHashCode(processor))
    } as Selector
    val placement = Selector.dispatch(
      arrayOf(catalog), 949611815, -949611813, System.identityHashCode(catalog)
    ) as SelectorOnTop
    // Only FIRST and SECOND are handled; any other placement throws InvalidArgument carrying the
    // catalog's description.
    return when (placement) {
      SelectorOnTop.FIRST -> startPayment()
      SelectorOnTop.SECOND -> dispatchSecond(catalog)
      else -> throw InvalidArgument(1, catalog.describe().toString())
    }
  }

  private fun dispatchSecond(selector: Selector): EventResult {
    // Goes through the companion entry point, which ignores the three numbers and runs runCommand
    // with this flow and the selector.
    return decodeDispatch(arrayOf(this, selector), 315390701, -315390701, System.identityHashCode(this)) as EventResult
  }

  private fun startPayment(): EventResult {
    val dispatcher = commandDispatcher()
    return CommandDispatcher.dispatch(
      arrayOf(dispatcher, pinPadSession(), processor()), 2024289739, -2024289731, System.identityHashCode(dispatcher)
    ) as EventResult
  }

  // Walks the selector's applications: the default one must pass the session check,
  // others are added to the session when known and allowed by the policy.
  private fun isEligible(selector: Selector): Boolean {
    val applications = Selector.dispatch(
      arrayOf(selector), 1816300930, -1816300927, System.identityHashCode(selector)
    ) as ApplicationList
    for (application in applications) {
      val id = application.descriptor().id()
      val defaults = DefaultApplications.dispatch(
        arrayOf<Any?>(), 619510704, -619510353, System.currentTimeMillis().toInt()
      ) as DefaultApplication
      // The default id is fetched again on every iteration and compared by string equality.
      if (id == DefaultApplication.dispatch(arrayOf(defaults), -523876338, 523876338, System.identityHashCode(defaults)) as String) {
        if (!(ApplicationRegistry.dispatch(
            arrayOf(pinPadSession(), application), -373894919, 373894923, System.currentTimeMillis().toInt()
          ) as Boolean)) {
          // One default application that fails the session check makes the whole selector
          // ineligible, and later applications are not visited.
          return false
        }
        continue
      }
      val session = pinPadSession()
      // Because && binds tighter than ||, an application is skipped when the registry check and
      // the session lookup both fail, or when the policy denies it. A known id is still skipped if
      // the policy refuses it.
      if (!(ApplicationRegistry.dispatch(
          arrayOf(session, application.descriptor().id()), -582864422, 582864427, System.identityHashCode(session)
        ) as Boolean)
        && !pinPadSession().hasApplication(application.descriptor().id())
        || !(Policy.dispatch(
          arrayOf(Policy.DEFAULT, pinPadSession(), application.descriptor().id(), AccessMode.STANDARD),
          -992675120, 992675129, System.currentTimeMillis().toInt()
        ) as Boolean)) {
        continue
      }
      val target = pinPadSession()
      // Only applications that pass both checks reach this call, which adds them to the session.
      ApplicationRegistry.dispatch(arrayOf(target, application), 1037938627, -1037938624, System.identityHashCode(target))
    }
    // Reached when no default application failed, which includes an empty application list.
    return true
  }

  private fun buildSession() {
    val session = pinPadSession()
    val defaults = DefaultApplications.dispatch(
      arrayOf<Any?>(), -273900594, 273900663, System.currentTimeMillis().toInt()
    ) as DefaultApplication
    // The default application is created from the default id and the resolver's config, then added
    // to the session with the same call that isEligible uses.
    ApplicationRegistry.dispatch(
      arrayOf(
        session,
        Application.create(
          DefaultApplication.dispatch(arrayOf(defaults), -523876338, 523876338, System.identityHashCode(defaults)) as String,
          Resolver.configOf(resolver)
        )
      ),
      1037938627, -1037938624, System.identityHashCode(session)
    )
    val bm1 = CardStore(pinPadSession())
    // The card store, device and connection requests are each registered with the same keys, one
    // after another.
    BaseHolder.register(arrayOf(bm1), -7437292, 7437295, System.identityHashCode(bm1))
    val cr1 = DeviceRequest(pinPadSession())
    BaseHolder.register(arrayOf(cr1), -7437292, 7437295, System.identityHashCode(cr1))
    val cl = ConnectionRequest(pinPadSession())
    BaseHolder.register(arrayOf(cl), -7437292, 7437295, System.identityHashCode(cl))
  }

}
