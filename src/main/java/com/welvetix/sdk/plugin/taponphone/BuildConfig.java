package com.welvetix.sdk.plugin.taponphone;

import com.nordarex.tsdk.api.models.Endpoint;
import com.nordarex.tsdk.api.models.NorthAmericaEndpoint;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.welvetix.sdk.plugin.taponphone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final boolean ANDROID_LOG_ENABLED = false;
  public static final String NORDAREX_SCOPE = "https://sdk-tenant.example/APP_ID_PLACEHOLDER/.default";
  public static final Endpoint NORDAREX_CONFIGURATION_ENDPOINT = NorthAmericaEndpoint.INSTANCE;
  public static final String PRODUCTION_API_PAYMENTS_URL = "https://api.payments.paygate.example";
  public static final String PRODUCTION_NEW_API_PAYMENTS_URL = "https://payments.api.paygate.example";
  public static final String PRODUCTION_TECH_API_PAYMENTS_URL = "https://api.paygate.example";
  public static final String STAGING_API_PAYMENTS_URL = "https://api.payments.staging.paygate.example";
  public static final String STAGING_NEW_API_PAYMENTS_URL = "https://payments.api.staging.paygate.example";
  public static final String STAGING_TECH_API_PAYMENTS_URL = "https://payments.api.staging.paygate-tech.example";
  public static final String STAGING_ZOOP_WEBSOCKET_URL = "wss://zec-staging.paysocket.example";
  public static final String PRODUCTION_ZOOP_WEBSOCKET_URL = "wss://zec.paysocket.example";
  public static final String ZOOP_PROJECT_VERSION_NAME = "1.3.3";
  public static final int ZOOP_PROJECT_VERSION_CODE = 1030003;
  public static final String ZOOP_PROJECT_GIT_TAG = "1.3.3";
  public static final String ZOOP_PROJECT_GIT_COMMIT = "8593c69cc4f90b79e7b115bbc4fd377c80d9dfc6";
  public static final String ZOOP_PROJECT_GIT_BRANCH = "unknown";
  public static final int ZOOP_PROJECT_GIT_DISTANCE = 0;
}
