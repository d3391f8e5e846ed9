package com.garlavo.networking;

public final class BuildConfig {
}
