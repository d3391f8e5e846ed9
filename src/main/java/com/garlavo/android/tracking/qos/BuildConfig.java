package com.garlavo.android.tracking.qos;

public final class BuildConfig {}
