package com.cyneza.browser;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
