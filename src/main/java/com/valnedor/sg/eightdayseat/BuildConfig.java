package com.valnedor.sg.eightdayseat;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
