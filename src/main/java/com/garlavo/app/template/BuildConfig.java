package com.garlavo.app.template;

public final class BuildConfig {
}
