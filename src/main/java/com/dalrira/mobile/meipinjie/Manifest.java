/*
 * Holds the custom permission string for JPush messages, named under the app's package.
 */
package com.dalrira.mobile.meipinjie;

/**
 * 自动生成的类，请不要直接修改它。
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dalrira.mobile.meipinjie.permission.JPUSH_MESSAGE";
  }
}
