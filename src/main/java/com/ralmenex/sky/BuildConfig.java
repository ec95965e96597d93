package com.ralmenex.sky;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
