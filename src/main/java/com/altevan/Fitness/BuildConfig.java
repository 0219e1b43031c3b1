package com.altevan.Fitness;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
