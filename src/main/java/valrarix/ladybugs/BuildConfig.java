package valrarix.ladybugs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
