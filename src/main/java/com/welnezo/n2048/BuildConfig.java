package com.welnezo.n2048;

/**
* Automatically generated file. DO NOT MODIFY
*/
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
