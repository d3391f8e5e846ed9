package com.garlavo.android.chromecast;

public final class BuildConfig {
}
