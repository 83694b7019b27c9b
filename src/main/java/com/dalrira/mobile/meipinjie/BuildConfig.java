package com.dalrira.mobile.meipinjie;

/**
 *自动生成的类，请不要直接修改它。
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
