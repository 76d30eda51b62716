package com.evdavan.sdk;

/** Marks the SDK's public entry classes, whose names the game's shrinker must keep. */
public interface Proguard {
}
