package com.garlavo.common;

public final class R {
}
