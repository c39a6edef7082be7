package com.calbevel.dtcp;

/**
 * Turns a failure of a native DTCP call into the agent's exception.
 */
public final class DtcpExceptionMap {

   private DtcpExceptionMap() { /* Utility class. */ }

   public static void mapToDTCPException(Exception e) throws DtcpException.DtcpBaseException {
      throw new DtcpException.DtcpBaseException(e.getMessage(), e);
   }
}
