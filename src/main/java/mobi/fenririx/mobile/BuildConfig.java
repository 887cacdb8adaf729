package mobi.fenririx.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mobi.fenririx.editor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "red";
  public static final int VERSION_CODE = 78;
  public static final String VERSION_NAME = "2.1.6";
}
