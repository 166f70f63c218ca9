/*
 * Exposes the app's custom push-message permission name as a compile-time string constant.
 */
package net.renvonia.gdispatch;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "net.renvonia.gdispatch.permission.JPUSH_MESSAGE";
  }
}
