package com.welvetix.sdk.plugin.taponphone

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.welvetix.sdk.core.event.ApplicationEvent
import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.exception.ZoopPaymentException
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.eventbus.InternalEventBusService
import com.welvetix.sdk.core.service.platform.InternalAndroidPlatformService
import com.welvetix.sdk.core.type.CardBrand
import com.welvetix.sdk.core.type.Option
import com.welvetix.sdk.plugin.taponphone.controller.PaymentRequest
import com.welvetix.sdk.plugin.taponphone.driver.TapOnPhoneDriver
import com.welvetix.sdk.plugin.taponphone.log.InternalLogService
import com.welvetix.sdk.plugin.taponphone.ui.CardBrandAnimationActivity
import com.welvetix.sdk.plugin.taponphone.ui.PaymentErrorActivity
import com.welvetix.sdk.plugin.taponphone.ui.TapOnPhoneActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

/** The plugin opens its screens as a payment runs: the payment screen, then the brand animation or the error screen. */
@RunWith(RobolectricTestRunner::class)
class TapOnPhonePluginScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun plugin(outcome: () -> TapOnPhoneDriver.PaymentResult): TapOnPhonePlugin {
        val configuration = ConfigurationService()
        return TapOnPhonePlugin(
            configuration, InternalAndroidPlatformService(WeakReference(app)), NoBackend,
            InternalLogService(null, configuration), InternalEventBusService(), FakeDriver(outcome), Parameters.DEFAULT
        )
    }

    private fun nextScreen(expected: Class<out Activity>): Activity {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(expected.name, intent.component?.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    @Test
    fun approvedPaymentShowsThePaymentScreenThenTheBrandAnimation() {
        var approved: String? = null
        runBlocking {
            plugin { TapOnPhoneDriver.PaymentResult("tx-1", "receipt", CardBrand.VISA, "ref-1") }
                .processRequest(PaymentRequest(1500, Option.CREDIT, 1, "ref-1"), { throw it }, { approved = it.transactionId })
        }
        assertEquals("tx-1", approved)
        val brandScreen = nextScreen(CardBrandAnimationActivity::class.java)
        assertEquals("VISA", brandScreen.intent.getStringExtra("CARD_BRAND_EXTRA"))
        nextScreen(TapOnPhoneActivity::class.java)
    }

    @Test
    fun failedPaymentShowsTheErrorScreenWithItsCode() {
        var failure: Exception? = null
        runBlocking {
            plugin { throw ZoopPaymentException("acquirer error: code[51] declined") }
                .processRequest(PaymentRequest(1500, Option.DEBIT, 1, "ref-2"), { failure = it }, { })
        }
        assertEquals("acquirer error: code[51] declined", failure?.message)
        val errorScreen = nextScreen(PaymentErrorActivity::class.java)
        assertEquals("51", errorScreen.intent.getStringExtra("CODE"))
        nextScreen(TapOnPhoneActivity::class.java)
    }

    @Test
    fun gatewayPaymentChecksTheSellerBeforeAnyScreenOpens() {
        val plugin = plugin { TapOnPhoneDriver.PaymentResult("tx-3", "receipt", CardBrand.ELO, "ref-3") }
        val request = PaymentRequest(1500, Option.CREDIT, 1, "ref-3")
        val refused = assertThrows(ZoopException::class.java) {
            runBlocking { plugin.payByGateway(request, validSeller.copy(state = "SPA"), { throw it }, { }) }
        }
        assertEquals("Invalid State. Total 2 characters allowed", refused.message)
        assertNull(shadowOf(app).nextStartedActivity)

        var approved: String? = null
        runBlocking { plugin.payByGateway(request, validSeller, { throw it }, { approved = it.transactionId }) }
        assertEquals("tx-3", approved)
    }

    /** A declined gateway payment without a backend source shows the text that the table gives the code. */
    @Test
    fun declinedGatewayPaymentShowsTheTextOfItsCode() {
        runBlocking {
            plugin { throw ZoopPaymentException("acquirer error: code[4106] description[declined]") }
                .payByGateway(PaymentRequest(1500, Option.CREDIT, 1, "ref-4"), validSeller, { }, { })
        }
        val errorScreen = nextScreen(PaymentErrorActivity::class.java)
        assertEquals("Transação não autorizada.", errorScreen.findViewById<TextView>(R.id.ztop_text_view_message)?.text?.toString())
    }

    /** A payment screen opened after another one closed still shows the bus's status messages. */
    @Test
    fun aPaymentScreenAfterAClosedOneShowsTheStartMessage() {
        plugin { TapOnPhoneDriver.PaymentResult("tx-5", "receipt", CardBrand.VISA, "ref-5") }
        val intent = Intent(app, TapOnPhoneActivity::class.java)
            .putExtra("PAYMENT_REQUEST_EXTRA", PaymentRequest(1500, Option.CREDIT, 1, "ref-5"))
        Robolectric.buildActivity(TapOnPhoneActivity::class.java, intent).setup().destroy()
        val screen = Robolectric.buildActivity(TapOnPhoneActivity::class.java, intent).setup().get()

        TapOnPhonePlugin.SharedEventBus!!.fire(ApplicationEvent.StartPaymentProcess)
        val status = screen.findViewById<TextView>(R.id.ztop_textViewStatus)!!
        repeat(200) {
            if (status.text.toString() != "Iniciando pagamento") Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("Iniciando pagamento", status.text.toString())
    }
}
