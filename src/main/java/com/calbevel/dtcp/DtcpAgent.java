package com.calbevel.dtcp;

import com.calbevel.dtcpiprm.VersionNumber;
import com.calbevel.utils.Logging;

/**
 * Every public call is synchronized on the agent instance, so calls through one agent reach the
 * native stack one at a time. Separate instances do not share this lock.
 */
public class DtcpAgent {

   private static final String TAG = DtcpAgent.class.getSimpleName();
   private String m_DtcpHome = "";

   /**
    * System.loadLibrary ignores a repeat load of dtcpipAgent through the same class loader, so
    * building several agents does not reload it. Any load error is rethrown as a checked Exception
    * holding only the error's text.
    */
   public DtcpAgent() throws Exception {
      VersionNumber.logVersion();

      try {
         Logging.v(TAG, "BEFORE loading lib : " + "dtcpipAgent");
         System.loadLibrary("dtcpipAgent");
         Logging.v(TAG, "DONE loading library " + "dtcpipAgent");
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

   /**
    * Initializes DTCP
    *
    * @param  (IN) dtcpHome
    * @param  (IN) configFilePath
    * @param  (IN) srmContent
    * @param  (IN) localKey  - may be null
    * @return Integer value signifying success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int init(String dtcpHome, String configFilePath, String srmContent, byte[] localKey)
      throws DtcpException.DtcpBaseException {
      // The home path is stored before the native call, so it stays set even when initialization
      // fails.
      m_DtcpHome = dtcpHome;
      int rtn = -1;
      // A native exception is handed to DtcpExceptionMap.mapToDTCPException, and if that returns,
      // the caller gets the default -1. An UnsatisfiedLinkError is only logged and also yields the
      // default. The other wrappers below follow this pattern with their own defaults.
      try {
         // A null localKey is passed with length 0; otherwise the full array length is passed.
         rtn = DtcpInit(dtcpHome, configFilePath, srmContent, localKey, (localKey == null) ? 0 : localKey.length);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Performs the AKE
    *
    * @param  (IN) host
    * @param  (IN) port    - port for the AKE
    * @param  (IN) ertNear
    * @return The information on the handle under which authentication is completed
    * @throws DtcpBaseException
    */
   public synchronized String doAke(String host, int port, int ertNear) throws DtcpException.DtcpBaseException {
      // On failure an empty string, not null, comes back, so "" means no handle was obtained.
      String rtn = "";
      try {
         rtn = DtcpDoAke(host, port, ertNear);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Performs RA Registration operations
    *
    * @param  (IN) host
    * @param  (IN) port    - port for the registration
    * @return status
    * @throws DtcpBaseException
    */
   public synchronized int doRaRegistry(String host, int port) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpDoRaRegistry(host, port);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Checks the input header and returns the ERT near value.
    *
    * @param  (IN) sessionHandle
    * @param  (IN) header          - Incoming pcp header
    * @param  (IN) headerLen       - length of the pcp header
    * @return Integer value signifying either success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int consumePcpHeader(String sessionHandle, byte[] header, int headerLen)
      throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         // The native side returns the value as text. A null or non-numeric result makes
         // Integer.parseInt throw NumberFormatException, which is mapped like a native exception.
         String data = DtcpConsumePcpHeader(sessionHandle, header, headerLen);
         rtn = Integer.parseInt(data);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Initializes DTCP content
    *
    * @param  (IN) sessionHandle   - Handle for the particular active session
    * @return Integer value signifying either success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int createContentSink(String sessionHandle) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpCreateContentSink(sessionHandle);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Decrypts the streaming content provided in the inData and returns the decrypted data in outData.
    *
    * @param  (IN) sessionHandle
    * @param  (IN) inData
    * @param  (OUT) outData
    * @param  (IN) len
    * @return Integer value signifying either success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int decryptData(String sessionHandle, byte[] inData, byte[] outData, int len)
      throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpDecryptData(sessionHandle, inData, outData, len);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Closes the session corresponding to the handle provided.
    *
    * @param  (IN) sessionHandle string
    * @return Integer value signifying either success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int closeAke(String sessionHandle) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpCloseAke(sessionHandle);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Shuts down the DTCP stack
    *
    * @return Integer value signifying either success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int shutDown() throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpShutDown();
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Closes the content sink corresponding to the handle provided in the input.
    *
    * @param  (IN) sessionHandle string
    * @return Integer value signifying either success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int closeContentSink(String sessionHandle) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpCloseContentSink(sessionHandle);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Informs the stack that commitment has been made to move the content
    *
    * @param (IN) uri  - path of the content
    * @return Integer value signifying either success or failure
    * @throws DtcpBaseException
    */
   public synchronized int commitMove(String uri) throws DtcpException.DtcpBaseException {

      int rtn = -1;
      try {
         rtn = DtcpMoveCommitment(uri);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Creates a Rights data file
    */
   public synchronized int createRightsDataFile(String id, String uri, int type, String cci, String userInfoPtr)
      throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         // cci may be null and is then sent with length 0. uri and userInfoPtr are dereferenced
         // for their lengths, so a null in either throws NullPointerException, which is mapped
         // like a native exception. Lengths are UTF-16 char counts from String.length(), e.g. 3
         // for "abc".
         rtn = DtcpCreateRightsDataFile(id, uri, uri.length(), type, cci, (cci == null ? 0 : cci.length()), userInfoPtr, userInfoPtr.length());
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * To Delete the rights data associated with id
    */
   public synchronized int deleteRightsDataFile(String id) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         // id must be non-null; its char count is passed alongside it.
         rtn = DtcpDeleteRightsData(id, id.length());
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Updates the expiry rights for all right objects
    *
    * @param handle
    * @param ertNear
    * @return     - int success or failure error codes
    * @throws DtcpBaseException
    */
   public synchronized int updateExpiryAllRightObjects(String handle, int ertNear)
      throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpUpdateExpiryAllRightObjects(handle, ertNear);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Performs a local AKE
    *
    * @param (IN) host
    * @param (IN) port
    * @return The information on the handle under which authentication is completed
    * @throws DtcpBaseException
    */
   public synchronized String doLocalAke(String host, int port) throws DtcpException.DtcpBaseException {
      // On failure an empty string, not null, is returned.
      String rtn = "";
      try {
         rtn = DtcpDoLocalAke(host, port);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Retrieves the key label used in exchange key for a given session.
    *
    * @param  (IN) sessionHandle string
    * @return keyLabel used in particular session
    * @throws DtcpBaseException
    */
   public synchronized String getKeyLabel(String sessionHandle) throws DtcpException.DtcpBaseException {

      // An empty string is returned when the label could not be read.
      String rtn = "";
      try {
         rtn = DtcpGetKeyLabel(sessionHandle);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Retrieves the information about the session that is active.
    *
    * @return active session information
    * @throws DtcpBaseException
    */
   public synchronized String getActiveSession() throws DtcpException.DtcpBaseException {
      // An empty string is returned when no session information could be read.
      String rtn = "";
      try {
         rtn = DtcpGetActiveSession();
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Set the active session to the session corresponding to the handle provided in the input
    *
    * @param (IN) sessionHandle string
    * @return Integer value signifying either success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int setActiveSession(String sessionHandle) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpSetActiveSession(sessionHandle);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Sets the move test flag
    *
    * @param flag
    * @return Integer value signifying either success or failure of API operation
    */
   public synchronized int setMoveTestFlag(int flag) {
      // Unlike the mapped wrappers, any exception here is only logged and -1 is returned; no
      // DtcpBaseException is declared.
      int result = -1;
      try {
         result = DtcpSetMoveTestFlag(flag);
      } catch (Exception e) {
         Logging.e(TAG, "UNKNOWN EXCEPTION : " + e.getMessage());
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return result;
   }

   /**
    * Informs the stack that the move of the content has been cancelled
    *
    * @param (IN) srcUri
    * @return Integer value signifying either success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int moveCancel(String srcUri) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpMoveCancel(srcUri);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Obtains the client certificate
    *
    * @param (OUT) cert     - buffer receiving the certificate data
    * @param (IN) dbpHome
    * @return Integer value signifying either success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int getClientCert(byte[] cert, String dbpHome) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         // cert must be non-null and sized by the caller. Its full length is given to the native
         // side as the buffer capacity, and a null array throws NullPointerException, which is
         // mapped.
         rtn = DtcpGetClientCert(cert, cert.length, dbpHome);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Obtains the client SSL certificate
    *
    * @param dbpHome
    * @return Integer value signifying either success or failure of API operation
    * @throws DtcpBaseException
    */
   public synchronized int getSSLClientCert(String dbpHome) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpGetSSLClientCert(dbpHome);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Obtains the SSL deviceID
    *
    * @return local deviceID string
    * @throws DtcpBaseException
    */
   public synchronized String getSSLDeviceID() throws DtcpException.DtcpBaseException {
      // An empty string is returned when the SSL device ID could not be read.
      String rtn = "";
      try {
         rtn = DtcpGetSSLDeviceID();
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Checks if the content has particular rights
    */
   public synchronized String getRightsInfo(String srcHandle, int rights) throws DtcpException.DtcpBaseException {
      // The native call fills a fixed 512-byte buffer and returns the number of bytes written as
      // text. Only Exception is handled around this call, so an UnsatisfiedLinkError from it
      // reaches the caller.
      String dstRightsInfo = null;
      int len = 512;
      byte[] rightsInfoStr = new byte[len];
      try {
         dstRightsInfo = DtcpGetRightsInfo(srcHandle, rights, rightsInfoStr, len);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      }

      String rtn = "";
      // A null or blank length string yields an empty result.
      if ((dstRightsInfo != null) && (!dstRightsInfo.trim().isEmpty())) {
         dstRightsInfo = dstRightsInfo.trim();
         // the native call returns the length of the rights data written to the buffer
         int arrLen;
         try {
            // A length that is not a number is logged and an empty result is returned.
            arrLen = Integer.parseInt(dstRightsInfo);
         } catch (Exception ex) {
            Logging.e(TAG, " ERROR Unable to convert rights len to int");
            return rtn;
         } catch (UnsatisfiedLinkError e) {
            Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
            return rtn;
         }
         // The last counted byte is dropped: a returned " 12 " trims to 12 and decodes bytes 0
         // through 10 of the buffer, using the platform default charset.
         return new String(rightsInfoStr, 0, arrLen - 1);
      }

      return rtn;
   }

   /**
    * Retrieves the information about the dtcp version.
    *
    * @return dtcp version string
    */
   public synchronized String getDtcpVersion() {
      String version = "";
      try {
         // Exceptions are only logged here, and an empty string is returned on any failure.
         version = DtcpGetDtcpVersion();
      } catch (Exception e) {
         Logging.e(TAG, "UNKNOWN EXCEPTION : " + e.getMessage());
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return version;
   }

   /**
    * Returns -1 when the native call is not linked, or when exception mapping returns without
    * throwing.
    */
   public synchronized int validateExchangeKeyForCopy(String content_exchange_key) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = DtcpValidateExchangeKeyForCopy(content_exchange_key);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * Wraps GetSMHNClientCert. Returns -1 when the native call is not linked, or when exception
    * mapping returns without throwing.
    */
   public synchronized int getSHMNClientCert(String dbpHome) throws DtcpException.DtcpBaseException {
      int rtn = -1;
      try {
         rtn = GetSMHNClientCert(dbpHome);
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return rtn;
   }

   /**
    * An empty string is returned when the device ID could not be read.
    */
   public synchronized String getDeviceID() throws DtcpException.DtcpBaseException {
      String deviceID = "";
      try {
         deviceID = DtcpGetDeviceID();
      } catch (Exception e) {
         DtcpExceptionMap.mapToDTCPException(e);
      } catch (UnsatisfiedLinkError e) {
         Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
      }
      return deviceID;
   }

   /**
    * @brief Gets the active session info if any
    */
   private native String DtcpGetActiveSession();

   /**
    * @brief Creates a Rights data file
    */
   private native int DtcpCreateRightsDataFile(String id, String uri, int uriLen, int type, String cci, int cciLen,
                                               String userInfoPtr, int userInfoLen)
      throws Exception;

   /**
    * @brief Initializes the DTCP Stack.
    */
   private native int DtcpInit(String dtcpHome, String configFilePath, String srmContent, byte[] localKey,
                               int localKeyLength)
      throws Exception;

   /**
    * @brief returns ERT value;
    */
   private native String DtcpConsumePcpHeader(String handle, byte[] header, int headerLen) throws Exception;

   /**
    * @brief Performs the AKE
    */
   private native String DtcpDoAke(String host, int port, int ertNear) throws Exception;

   /**
    * @brief Gets the key label for a session.
    */
   private native String DtcpGetKeyLabel(String handle);


   /**
    * @brief Checks if the device is active
    */
   private native int DevActive(String devActiveFile);

   private native int DtcpDoRaRegistry(String host, int port) throws Exception;

   /**
    * @brief Sets the move test flag
    */
   private native int DtcpSetMoveTestFlag(int val);

   /**
    * @brief Updates the expiry rights for all right objects
    */
   private native int DtcpUpdateExpiryAllRightObjects(String handle, int ertNear) throws Exception;

   /**
    * @brief Activates a session that is already present.
    */
   private native int DtcpSetActiveSession(String handle) throws Exception;

   /**
    * @brief Creates a Content Sink.
    */
   private native int DtcpCreateContentSink(String handle) throws Exception;

   /**
    * @brief Performs a local AKE
    */
   private native String DtcpDoLocalAke(String host, int port) throws Exception;

   /**
    * @brief Closes the AKE session.
    */
   private native int DtcpCloseAke(String handle) throws Exception;

   /**
    * @brief SHuts down the DTCP Stack.
    */
   private native int DtcpShutDown() throws Exception;

   /**
    * @brief Closes the Content Sink.
    */
   private native int DtcpCloseContentSink(String handle) throws Exception;

   /**
    * @brief Commits the move of the content
    */
   private native int DtcpMoveCommitment(String srcUri) throws Exception;

   /**
    * @brief To Delete the rights data associated with id
    */
   private native int DtcpDeleteRightsData(String id, int idLen) throws Exception;

   /**
    * @brief Gets Device ID
    */
   private native String DtcpGetDeviceID() throws Exception;

   /**
    * @brief Gets SSL device ID
    */
   private native String DtcpGetSSLDeviceID() throws Exception;

   /**
    * @brief Decrypts the content data passed.
    */
   private native int DtcpDecryptData(String handle, byte[] encrData, byte[] decrData, int size) throws Exception;

   /**
    * @brief Gets the version number
    */
   private native String DtcpGetDtcpVersion();

   /**
    * @brief Cancels the move of the content
    */
   private native int DtcpMoveCancel(String srcUri);

   /**
    * @brief Gets rights info
    */
   private native String DtcpGetRightsInfo(String srcHandle, int rights, byte[] rightsInfo, int len);

   /**
    * @brief Gets the client certificate.
    */
   private native int DtcpGetClientCert(byte[] cert, int certlen, String dbpHome) throws Exception;

   /**
    * @brief Obtains the client SSL certificate
    */
   private native int DtcpGetSSLClientCert(String dbpHome) throws Exception;

   /**
    * @brief Validates the exchange key for copy
    */
   private native int DtcpValidateExchangeKeyForCopy(String handle) throws Exception;

   /**
    * @brief Gets the SMHN client certificate.
    */
   private native int GetSMHNClientCert(String dbpHome) throws Exception;

}
