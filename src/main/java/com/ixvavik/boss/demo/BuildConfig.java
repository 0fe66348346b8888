package com.ixvavik.boss.demo;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
