package com.zalvarex.yxzy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
