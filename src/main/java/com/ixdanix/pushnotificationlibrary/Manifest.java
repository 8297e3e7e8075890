/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.ixdanix.pushnotificationlibrary;

public final class Manifest
{
   public static final class permission
   {
       public static final String C2D_MESSAGE = "com.ixdanix.pushnotificationlibrary.android.gcm.permission.C2D_MESSAGE";
   }
}
