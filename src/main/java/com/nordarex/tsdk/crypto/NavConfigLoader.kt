package com.nordarex.tsdk.crypto

class NavConfigLoader
    (pinPadSession: PinPadSession4) : UpdateScope<PropertyNameDecoder?>(pinPadSession, ImageTintList.loaderKey(), PropertyNameDecoder()) {

}
