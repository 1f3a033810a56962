package com.galtaria.lmn.pay;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
