package com.ixnofen.maker.wallpaperforu;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
