package com.calbevel.utils;

import android.util.Log;

/**
 * Log output of the DTCP/IPRM wrappers.
 */
public final class Logging {

   private Logging() { /* Utility class. */ }

   public static void v(String tag, String message) {
      Log.v(tag, message);
   }

   public static void e(String tag, String message) {
      Log.e(tag, message);
   }
}
