package com.garlavo.ad.doubleclick;

public final class BuildConfig {
}
