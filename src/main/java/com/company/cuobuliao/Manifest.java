/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.company.cuobuliao;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.company.cuobuliao.permission.JPUSH_MESSAGE";
  }
}
