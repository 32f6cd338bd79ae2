package com.sybenia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
