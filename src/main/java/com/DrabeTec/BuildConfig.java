package com.DrabeTec;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
