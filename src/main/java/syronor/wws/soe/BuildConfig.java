package syronor.wws.soe;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
