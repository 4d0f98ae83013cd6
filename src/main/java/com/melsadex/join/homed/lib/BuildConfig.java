package com.melsadex.join.homed.lib;

/** Build constants of the library part of the app (its message and media code). */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
