package com.garlavo.app.core;

public final class BuildConfig {}
