package com.calbevel.dtcp;

/**
 * Exceptions of the DTCP agent.
 */
public class DtcpException {

   /**
    * A failure reported by the native DTCP stack.
    */
   public static class DtcpBaseException extends Exception {
      public DtcpBaseException(String message, Throwable cause) {
         super(message, cause);
      }
   }
}
