package com.bravavik.scankey;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
