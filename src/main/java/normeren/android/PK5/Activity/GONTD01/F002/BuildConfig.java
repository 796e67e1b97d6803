package normeren.android.PK5.Activity.GONTD01.F002;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
