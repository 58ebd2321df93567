package com.nordarex.tsdk.crypto

class NavConfigLoader
    (pinPadSession: PinPadSession4) : BaseHolder<PropertyNameDecoder?>(pinPadSession, ImageTintList.loaderKey(), PropertyNameDecoder()) {

}
