package com.calbevel.dtcpiprm;

import com.calbevel.utils.Logging;

/**
 * Version of the DTCP/IPRM Java wrappers.
 */
public final class VersionNumber {

   public static final String VERSION = "1.0.0";

   private VersionNumber() { /* Utility class. */ }

   public static void logVersion() {
      Logging.v(VersionNumber.class.getSimpleName(), "DTCP/IPRM wrapper version " + VERSION);
   }
}
