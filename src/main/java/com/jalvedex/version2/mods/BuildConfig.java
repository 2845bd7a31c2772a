package com.jalvedex.version2.mods;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
