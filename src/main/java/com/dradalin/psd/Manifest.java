/*
 * Holds the C2D_MESSAGE permission name as a constant so that code can refer to it as a field.
 */
package com.dradalin.psd;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dradalin.psd.permission.C2D_MESSAGE";
  }
}
