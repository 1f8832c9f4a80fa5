package com.velleren.codewordworld;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
