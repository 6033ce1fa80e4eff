package com.quavozo.treasure;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
