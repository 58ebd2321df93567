/*
 * Exposes a tap-on-phone payment SDK to React Native JavaScript through promises. initialize
 * builds credentials and a default theme, creates the SDK object, stores it, and settles the
 * promise from the SDK's callbacks. pay relies on that stored object, so initialize must come
 * first; it then starts the payment in a main-thread coroutine and resolves with the transaction
 * id.
 */
package br.com.cyletra.appbarberpro

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.plugin.taponphone.api.InitializationRequest
import com.welvetix.sdk.plugin.taponphone.api.PaymentRequest
import com.welvetix.sdk.plugin.taponphone.api.PaymentType
import com.welvetix.sdk.plugin.taponphone.api.TapOnPhone
import com.welvetix.sdk.plugin.taponphone.api.TapOnPhoneTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TapOnPhoneModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "TapOnPhoneModule"

    /**
     * Assigned before the SDK reports the outcome of initialization, so a non-null value alone
     * does not show that initialization succeeded.
     */
    private var tapOnPhone: TapOnPhone? = null
    private val scope = CoroutineScope(Dispatchers.Main)

    @ReactMethod
    @Throws(ZoopException::class)
    fun initialize(clientId: String, clientSecret: String, marketplace: String, seller: String, accessKey: String, promise: Promise) {
        val context = reactApplicationContext

        val credentials = InitializationRequest.Credentials(
            clientId, clientSecret, marketplace, seller, accessKey
        )

        val theme = TapOnPhoneTheme()

        val initRequest = InitializationRequest(credentials = credentials, theme = theme)
        val sdk = TapOnPhone(context)
        tapOnPhone = sdk
        sdk.initialize(
            initRequest,
            onSuccess = { promise.resolve("Inicializado!") },
            onError = { error -> promise.reject("INIT_ERROR", error.toString()) }
        )
    }

    @ReactMethod
    fun pay(amount: Int, paymentType: String, installments: Int?, referenceId: String?, metadata: String?, promise: Promise) {
        // Without a prior initialize call the promise is rejected and no payment request is built.
        val sdk = tapOnPhone ?: run {
            promise.reject("PAY_ERROR", "TapOnPhone não inicializado")
            return
        }

        val paymentRequest = PaymentRequest(
            amount = amount.toLong(),
            paymentType = PaymentType.valueOf(paymentType),
            installments = installments,
            referenceId = referenceId,
            metadata = metadata
        )

        scope.launch {
            sdk.pay(
                paymentRequest,
                onApproved = { result -> promise.resolve(result.transactionId) },
                onError = { error -> promise.reject("PAYMENT_ERROR", error.code.toString()) }
            )
        }
    }
}
