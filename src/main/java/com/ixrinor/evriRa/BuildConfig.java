package com.ixrinor.evriRa;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
