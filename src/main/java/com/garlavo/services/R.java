package com.garlavo.services;

public final class R {
}
