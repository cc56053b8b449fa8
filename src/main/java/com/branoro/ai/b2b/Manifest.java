/*
 * Holds permission name strings as constants inside a nested permission class.
 */
package com.branoro.ai.b2b;

public final class Manifest {
  public static final class permission {
    public static final String CHECK = "midea.permission.CHECK";
    public static final String JPUSH_MESSAGE = "com.branoro.ai.b2b.permission.JPUSH_MESSAGE";
  }
}
