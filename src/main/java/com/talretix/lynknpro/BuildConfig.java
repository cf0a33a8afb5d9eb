package com.talretix.lynknpro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
