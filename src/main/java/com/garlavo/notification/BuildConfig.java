package com.garlavo.notification;

public final class BuildConfig {
}
