/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.cydanix.postcard;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.cydanix.postcard.permission.JPUSH_MESSAGE";
  }
}
