package com.garlavo.android.tracking.js;

public final class R {}
