package com.zenrarix.cj910806.jw31;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
