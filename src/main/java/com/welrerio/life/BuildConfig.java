package com.welrerio.life;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
