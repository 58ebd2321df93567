/*
 * Empty marker interface that credential types such as NordaRexCredentials implement.
 */
package com.welvetix.sdk.plugin.taponphone.driver

interface TapOnPhoneDriverCredentials
