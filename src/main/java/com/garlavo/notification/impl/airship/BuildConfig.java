package com.garlavo.notification.impl.airship;

public final class BuildConfig {
}
