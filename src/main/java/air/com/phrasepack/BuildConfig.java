package air.com.phrasepack;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "air.com.phrasepack.pp_spa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "spaFree";
  public static final int VERSION_CODE = 2005050;
  public static final String VERSION_NAME = "2.5.05";
}
