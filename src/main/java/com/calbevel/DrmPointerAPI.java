/*
 * Loads three native libraries in a fixed order when an instance is built, turning any link,
 * security, memory or other load failure into a checked Exception. It also exposes native calls,
 * including one that returns a pointer value as a long, which get_DRMPointer wraps. Construct the
 * object before calling any native method, so that the libraries are loaded.
 */
package com.calbevel;

import com.calbevel.dtcpiprm.VersionNumber;
import com.calbevel.utils.Logging;

public class DrmPointerAPI {

   private static final String TAG = DrmPointerAPI.class.getSimpleName();

   public DrmPointerAPI() throws Exception {
      VersionNumber.logVersion();

      // If any load fails, the constructor throws at once and the libraries after it are never
      // attempted.
      try {
         Logging.v(TAG, "BEFORE loading lib : " + "IPRM_AndroidAgent");
         System.loadLibrary("IPRM_AndroidAgent");
         Logging.v(TAG, "DONE loading library NEW:::: " + "IPRM_AndroidAgent");
      } catch (UnsatisfiedLinkError e) {
         throw new Exception(e.toString());
      } catch (SecurityException e) {
         throw new Exception(e.toString());
      } catch (Exception e) {
         throw new Exception(e.toString());
      } catch (OutOfMemoryError e) {
         throw new Exception(e.toString());
      }

      try {
         Logging.v(TAG, "BEFORE loading lib : " + "dtcpipAgent");
         System.loadLibrary("dtcpipAgent");
         Logging.v(TAG, "DONE loading library NEW:::: " + "dtcpipAgent");
      } catch (UnsatisfiedLinkError e) {
         throw new Exception(e.toString());
      } catch (SecurityException e) {
         throw new Exception(e.toString());
      } catch (Exception e) {
         throw new Exception(e.toString());
      } catch (OutOfMemoryError e) {
         throw new Exception(e.toString());
      }

      try {
         Logging.v(TAG, "BEFORE loading lib : " + "ARRIS_DRMPlugIn");
         System.loadLibrary("ARRIS_DRMPlugIn");
         Logging.v(TAG, "DONE loading library NEW:::: " + "ARRIS_DRMPlugIn");
      } catch (UnsatisfiedLinkError e) {
         throw new Exception(e.toString());
      } catch (SecurityException e) {
         throw new Exception(e.toString());
      } catch (Exception e) {
         throw new Exception(e.toString());
      } catch (OutOfMemoryError e) {
         throw new Exception(e.toString());
      }
   }

   public long get_DRMPointer() {
      // Stays 0 when the native symbol cannot be linked, so callers get 0 rather than an error.
      long m_DRMPointer = 0;
      try {
         m_DRMPointer = getDRMPointer();
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return m_DRMPointer;
   }

   /**
    * Resolved only from the libraries loaded in the constructor.
    */
   public native long getDRMPointer();

   public native String getMsg();

   public native String structPointer(int value);

}
