/*
 * Permission name strings for push message and receive, under the "com.hdib.ngsrn" prefix.
 */
package com.obdetra.ngsrn;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.hdib.ngsrn.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.hdib.ngsrn.permission.MIPUSH_RECEIVE";
  }
}
