package br.com.cyletra.appbarberpro;

public final class BuildConfig {
  public static final String APPLICATION_ID = "br.com.cyletra.appbarberpro";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 2000202004;
  public static final String VERSION_NAME = "1.202";
}
