/*
 * Runs a full-screen tap-on-phone payment screen. It shows the amount and payment type taken from
 * a serialized PaymentRequest in the launching Intent, then turns ApplicationEvents from a shared
 * event bus into status text, cancel-button visibility and Lottie animations. Theme, bus, log
 * service and a weak handle to the live screen sit in companion fields that every instance reads.
 * The cancel button fires CancelTransaction on that bus, and a FinishScreen event unsubscribes the
 * screen and closes its task.
 */
package com.welvetix.sdk.plugin.taponphone.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import com.airbnb.lottie.LottieDrawable
import com.nordarex.tsdk.api.TsdkManualInitializer
import com.welvetix.sdk.core.event.ApplicationEvent
import com.welvetix.sdk.core.event.ApplicationEvent.*
import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.exception.ZoopPaymentException
import com.welvetix.sdk.core.i18n.TranslationSource
import com.welvetix.sdk.core.service.eventbus.EventBusService
import com.welvetix.sdk.core.type.Option
import com.welvetix.sdk.plugin.taponphone.R
import com.welvetix.sdk.plugin.taponphone.api.CardAnimationType
import com.welvetix.sdk.plugin.taponphone.api.TapOnPhoneTheme
import com.welvetix.sdk.plugin.taponphone.controller.PaymentRequest
import com.welvetix.sdk.plugin.taponphone.databinding.ActivityTapOnPhoneBinding
import com.welvetix.sdk.plugin.taponphone.extension.toCurrency
import com.welvetix.sdk.plugin.taponphone.log.LogService
import java.io.Serializable
import java.lang.ref.WeakReference

class TapOnPhoneActivity : ComponentActivity() {
    companion object {
        const val PAYMENT_REQUEST_EXTRA = "PAYMENT_REQUEST_EXTRA"
        const val INSTRUMENTED_TEST_EXTRA = "INSTRUMENTED_TEST_EXTRA"

        /**
         * Read once in onCreate for colours, logo and translations, and again on every status
         * update for the card animations, so later changes to it only affect the animation choice.
         */
        @JvmStatic
        internal var SharedTheme = TapOnPhoneTheme()
        @JvmStatic
        internal var SharedEventBus: EventBusService? = null
        @JvmStatic
        internal var logService: LogService? = null
        /**
         * Points at the most recently created instance and is reset to an empty reference in
         * onDestroy; being weak, it does not keep a destroyed screen reachable.
         */
        @JvmStatic
        internal var activity = WeakReference<Activity>(null)
    }

    /**
     * Both transitions stay 0 until applyTheme sets the fade pair, which happens before
     * overridePendingTransition runs in onCreate.
     */
    private var enterTransition: Int = 0
    private var exitTransition: Int = 0
    /**
     * Replaced with a fresh instance in applyTheme before the theme's custom messages are added,
     * so only default entries and the current theme's overrides are present.
     */
    private var translationSource: TranslationSource = DefaultTranslationSource()

    lateinit var binding: ActivityTapOnPhoneBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val isInstrumentedTest = intent.getBooleanExtra(INSTRUMENTED_TEST_EXTRA, false)

        // The explicit theme is set only when the caller passes the test flag; otherwise the
        // manifest theme applies.
        if (isInstrumentedTest) {
            setTheme(R.style.Theme_ztop_TapOnPhone)
        }

        TsdkManualInitializer.applicationCreated(application)

        binding = ActivityTapOnPhoneBinding.inflate(layoutInflater)
        setContentView(binding.root)
        logService?.info("TapOnPhone", "ON_CREATE")

        setupKeepScreenOn()

        subscribeEventHandlers()

        applyTheme(SharedTheme)

        bindViewListeners()
        // Set only after the views are bound, so holders of this reference see an inflated layout.
        activity = WeakReference(this)

        overridePendingTransition(enterTransition, exitTransition)

        val paymentRequest = intent.getSerializable<PaymentRequest>(PAYMENT_REQUEST_EXTRA)

        // A missing or wrongly typed request makes onCreate throw ZoopPaymentException after the
        // bus subscription above has already been made.
        if (paymentRequest != null) {
            setAmount(paymentRequest.amount)
            setPaymentType(paymentRequest.option, paymentRequest.installments)
        } else {
            throw ZoopPaymentException("Payment request not found")
        }
    }

    /**
     * On API 33 and up the typed overload is used; below it the value is cast with as?, so a value
     * of another type yields null rather than a ClassCastException.
     */
    inline fun <reified T : Serializable> Intent.getSerializable(key: String): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializableExtra(key, T::class.java)
        } else {
            @Suppress("DEPRECATION")
            getSerializableExtra(key) as? T
        }
    }

    override fun onStart() {
        super.onStart()
        logService?.info("TapOnPhone", "ON_START")
    }

    override fun onResume() {
        super.onResume()
        logService?.info("TapOnPhone", "ON_RESUME")
    }

    override fun onPause() {
        super.onPause()
        logService?.info("TapOnPhone", "ON_PAUSE")
    }

    override fun onStop() {
        super.onStop()
        logService?.info("TapOnPhone", "ON_STOP")
    }

    override fun onRestart() {
        super.onRestart()
        logService?.info("TapOnPhone", "ON_RESTART")
    }

    override fun onDestroy() {
        super.onDestroy()
        logService?.info("TapOnPhone", "ON_DESTROY")
        // Removes the same bound handler registered in subscribeEventHandlers, so a destroyed
        // screen stops receiving events.
        unsubscribeEventHandlers()
        activity = WeakReference(null)
    }

    private fun setupKeepScreenOn() {
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun bindViewListeners() {
        binding.ztopCancelButton.setOnClickListener {
            SharedEventBus?.fire(ApplicationEvent.CancelTransaction)
        }
    }

    @Throws(ZoopException::class)
    private fun subscribeEventHandlers() {
        SharedEventBus?.subscribe(::onApplicationEvent)
    }

    private fun unsubscribeEventHandlers() {
        SharedEventBus?.unsubscribe(::onApplicationEvent)
    }

    /**
     * FinishScreen goes only to handleFinishEvent; every other event updates both the cancel
     * button and the status view.
     */
    fun onApplicationEvent(event: ApplicationEvent) {
        if (event == ApplicationEvent.FinishScreen) {
            handleFinishEvent()
        } else {
            updateCancelButtonVisibility(event)
            updateStatus(event)
        }
    }

    private fun updateCancelButtonVisibility(applicationEvent: ApplicationEvent) {
        // Each change to a view is posted with runOnUiThread, so this method can be called from a
        // thread other than the UI thread.
        runOnUiThread {
            when (applicationEvent) {
                // Events not listed here leave the button as it is, so it stays visible from
                // SessionActivated until one of the hiding events arrives.
                SessionActivated -> {
                    binding.ztopCancelButton.visibility = View.VISIBLE
                }

                CompletePaymentProcess,
                AuthorisingPleaseWait,
                FinishScreen -> {
                    binding.ztopCancelButton.visibility = View.GONE
                }

                else -> {}
            }
        }
    }

    private fun handleFinishEvent() {
        // Unsubscribing before finishing stops further events from updating a screen that is
        // closing.
        unsubscribeEventHandlers()
        finishAndRemoveTask()
        overridePendingTransition(enterTransition, exitTransition)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        logService?.info("TapOnPhone", "ON_BACK_PRESSED")
    }

    // The back key is reported as handled so it does not leave the payment screen
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onKeyDown(keyCode, event)
            true
        } else false
    }

    private fun applyTheme(applicationTheme: TapOnPhoneTheme) {
        applicationTheme.backgroundColor?.let {
            binding.ztopLayoutRoot.setBackgroundColor(it)
        }

        applicationTheme.logo?.let {
            binding.ztopImageViewLogo.setImageDrawable(it)
        }

        enterTransition = R.anim.zoop_taponphone_fade_in
        exitTransition = R.anim.zoop_taponphone_fade_out

        translationSource = DefaultTranslationSource()
        // Each key's enum name is passed to ApplicationEvent.valueOf, so a name with no matching
        // ApplicationEvent constant throws IllegalArgumentException here during onCreate.
        applicationTheme.messagesEventStatus?.forEach {
            translationSource.put(
                ApplicationEvent.valueOf(it.key.name), it.value
            )
        }

        applyTextStyleTheme(applicationTheme)

        // Starts the initial animation, which runs until a status event with a matching animation
        // replaces it.
        playSpinAnimation()
    }

    private fun applyTextStyleTheme(applicationTheme: TapOnPhoneTheme) {
        applicationTheme.amountTextColor?.let {
            binding.ztopTextViewAmount.setTextColor(it)
        }

        applicationTheme.statusTextColor?.let {
            binding.ztopTextViewStatus.setTextColor(it)
            binding.ztopTextViewStatusSubtitle.setTextColor(it)
        }

        applicationTheme.paymentTypeTextColor?.let {
            binding.ztopTextViewPaymentType.setTextColor(it)
        }
    }


    private fun updateStatus(applicationEvent: ApplicationEvent) {
        Log.i("TapOnPhone", "updating status view for message key \"${applicationEvent.name}\"")

        // Events with no translation return here, leaving the status text and the running
        // animation unchanged.
        val translation = translationSource.get(applicationEvent)
            ?: return

        val cardAnimations = SharedTheme.cardAnimationResources
        val animProcessing = cardAnimations?.get(CardAnimationType.CompleteActiveTerminal)
        val animActivateTerminal = cardAnimations?.get(CardAnimationType.StartActiveTerminal)
        val animStartPaymentProcess = cardAnimations?.get(CardAnimationType.StartPaymentProcess)
        val animStartContactlessReading =
            cardAnimations?.get(CardAnimationType.StartContactlessReading)
        val animStartCardReading = cardAnimations?.get(CardAnimationType.StartCardReading)
        val animStartCardReadingAgain =
            cardAnimations?.get(CardAnimationType.StartCardReadingAgain)
        // HoldCard alone falls back to the theme's single cardAnimation when the map has no entry;
        // every other missing entry stays null.
        val animHoldCard = cardAnimations?.get(CardAnimationType.HoldCard)
            ?: SharedTheme.cardAnimation
        val animTryAnotherCard = cardAnimations?.get(CardAnimationType.TryAnotherCard)
        val animAuthorisingPleaseWait =
            cardAnimations?.get(CardAnimationType.AuthorisingPleaseWait)

        // The resources are looked up on the calling thread, and only the view updates are posted
        // to the UI thread.
        runOnUiThread {
            binding.ztopTextViewStatus.text = translation.title
            binding.ztopTextViewStatusSubtitle.text = translation.subtitle

            when (applicationEvent) {
                // CompleteContactlessReading reuses the authorising animation rather than one of
                // its own.
                AuthorisingPleaseWait,
                CompleteContactlessReading -> {
                    playLoaderAnimation(animAuthorisingPleaseWait)
                }

                StartActiveTerminal -> {
                    playLoaderAnimation(animActivateTerminal)
                }

                CompleteActiveTerminal -> {
                    playLoaderAnimation(animProcessing)
                }

                StartContactlessReading -> {
                    playLoaderAnimation(animStartContactlessReading)
                }

                StartPaymentProcess -> {
                    playLoaderAnimation(animStartPaymentProcess)
                }

                StartCardReading -> {
                    playLoaderAnimation(animStartCardReading)
                }

                StartCardReadingAgain -> {
                    playLoaderAnimation(animStartCardReadingAgain)
                }

                TryAnotherCard -> {
                    playLoaderAnimation(animTryAnotherCard)
                }

                HoldCard -> {
                    playLoaderAnimation(animHoldCard)
                }

                else -> {}
            }
        }
    }

    private fun setAmount(amount: Long) {
        binding.ztopTextViewAmount.text = amount.toCurrency()
    }

    private fun setPaymentType(option: Option?, installment: Int?) {
        // Debit wins regardless of installments; for example, CREDIT with 3 gives the installments
        // label formatted with 3, while a null option with installments of 1 or null gives the
        // credit label.
        binding.ztopTextViewPaymentType.text = if (option == Option.DEBIT) {
            getString(R.string.ztop_label_debit)
        } else if (installment != null && installment > 1) {
            getString(R.string.ztop_label_installments, installment)
        } else {
            getString(R.string.ztop_label_credit)
        }
    }


    /**
     * A null resource leaves the current animation playing unchanged, so unmapped events keep the
     * previous visual.
     */
    private fun playLoaderAnimation(animResource: Int?) {
        binding.zTopLottieAnimation.apply {
            if (animResource != null) {
                setAnimation(animResource)
                repeatCount = LottieDrawable.INFINITE
                repeatMode = LottieDrawable.RESTART
                playAnimation()
            }
        }
    }

    private fun playSpinAnimation() {
        binding.zTopLottieAnimation.apply {
            // The theme's cardAnimation replaces the bundled raw resource when set, and the same
            // frame bounds below apply to either one.
            setAnimation(SharedTheme.cardAnimation ?: R.raw.loading_success_fail)
            setMinAndMaxFrame(0, 237)
            repeatCount = LottieDrawable.INFINITE
            repeatMode = LottieDrawable.RESTART
            playAnimation()
        }
    }
}
