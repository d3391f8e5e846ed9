package com.garlavo.services;

public final class BuildConfig {
}
