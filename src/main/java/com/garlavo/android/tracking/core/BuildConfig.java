package com.garlavo.android.tracking.core;

public final class BuildConfig {
}
