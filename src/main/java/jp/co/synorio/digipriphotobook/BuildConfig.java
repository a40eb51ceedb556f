package jp.co.synorio.digipriphotobook;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "jp.co.synorio.digipriphotobook";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 128;

  public static final String VERSION_NAME = "2.0.7";

  public static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
}
