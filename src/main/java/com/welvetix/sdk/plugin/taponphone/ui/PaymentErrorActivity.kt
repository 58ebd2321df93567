/*
 * Shows a payment error from intent extras: the error code is always shown, and the message is
 * chosen by its source. Both the back image and the system back action simply finish the activity.
 */
package com.welvetix.sdk.plugin.taponphone.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.welvetix.sdk.plugin.taponphone.databinding.ActivityPaymentErrorBinding
import com.welvetix.sdk.plugin.taponphone.util.ErrorCodeMessage

internal class PaymentErrorActivity : ComponentActivity() {

    lateinit var binding: ActivityPaymentErrorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPaymentErrorBinding.inflate(layoutInflater)

        setContentView(binding.root)

        val code = intent.getStringExtra(CODE)

        val message = intent.getStringExtra(MESSAGE)

        val source = intent.getStringExtra(SOURCE)

        // A missing CODE extra sets null, which leaves the code view empty.
        binding.ztopTextViewCode.text = code

        // Only a source of "acquirer", in any letter case, shows the passed MESSAGE as is. Any
        // other or missing source shows ErrorCodeMessage's text for the code and ignores MESSAGE.
        when(source?.lowercase()) {

            "acquirer" -> binding.ztopTextViewMessage.text = message

            else -> binding.ztopTextViewMessage.text = ErrorCodeMessage.getCodeMessageTranslated(code)

        }

        binding.ztopGoBackImage.setOnClickListener {
            finish()
        }
        // The callback is registered as enabled, so system back closes the screen just like the
        // back image does.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    companion object {
        const val CODE = "CODE"
        const val MESSAGE = "MESSAGE"
        const val SOURCE = "SOURCE"
    }
}
