package com.velvovel.lssypt;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
