package com.obdarex.puma;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
