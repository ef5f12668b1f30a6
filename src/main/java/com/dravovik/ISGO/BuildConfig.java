package com.dravovik.ISGO;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
