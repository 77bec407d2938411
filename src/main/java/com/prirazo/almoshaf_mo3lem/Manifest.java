/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.prirazo.almoshaf_mo3lem;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.prirazo.almoshaf_mo3lem.permission.C2D_MESSAGE";
  }
}
