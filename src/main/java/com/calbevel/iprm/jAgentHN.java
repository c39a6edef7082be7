/*
 * A Java front end to a native agent library. The constructor loads the shared library, and each
 * public method hands its arguments unchanged to a matching private native method and returns that
 * method's result as it is. Failures are normalized: exceptions thrown from native code and
 * UnsatisfiedLinkError, which appears when a native symbol cannot be bound, are rethrown as
 * IPRMException carrying only the original message. Byte arrays and SMVODRules objects are passed
 * by reference, so native code works on the caller's own instances rather than on copies made
 * here. getRightsInfo and getIPRMVersion handle failures differently from the other wrappers, as
 * noted on each.
 */
package com.calbevel.iprm;

import com.calbevel.dtcpiprm.VersionNumber;
import com.calbevel.utils.Logging;

public class jAgentHN {

	private final static String TAG = jAgentHN.class.getSimpleName();
	/**
	 * The version is logged before loading, so it appears even when loading fails.
	 * System.loadLibrary ignores later calls for a library already loaded by the same class
	 * loader, so creating more instances does not load it again. Every failure is turned into a
	 * plain Exception whose message is the original's toString(): a missing library, a security
	 * denial or running out of memory. Callers therefore handle only one checked type.
	 */
	public jAgentHN() throws Exception
	{
		/* LOG THE VERSION OF this LIBRARY */
		VersionNumber.logVersion();

		String agentlib = "IPRM_AndroidAgent";
	     
	    try
	    {
	    	Logging.v( TAG , "BEFORE loading lib : " + agentlib  );
	      // The name has no prefix or extension, and the runtime maps it to the platform file
	      // name, for example libIPRM_AndroidAgent.so on Android.
	      System.loadLibrary( agentlib );
	      Logging.v( TAG , "DONE loading library NEW:::: " + agentlib  );
	    }
	    catch( UnsatisfiedLinkError ex )
	    {
	    	throw new Exception( ex.toString() );
	    }
	    catch (SecurityException ex)
	    {
	      throw new Exception( ex.toString());
	    }
	    catch (Exception ex)
	    {
	      throw new Exception( ex.toString() );
	    }
	    catch (OutOfMemoryError ex) 
	    {
	      // OutOfMemoryError is an Error, not an Exception, so the Exception clause above does not
	      // catch it and it needs its own clause.
	      throw new Exception( ex.toString() );
	    }
	}
	
	
	/** 
	 * Calls native iprmInit() method
	 **/
	public int init(final String db_path,
			final String host_id,
			final String repository_name,
			final boolean use_server,
			final String server_ip,
			final String server_port,
			final String entity_id,
			final String shared_secret ) throws IPRMException
			{
		// The int returned is the native status code, and the wrapper does not interpret it, so
		// checking it for success is left to the caller.
		try
		{
			return iprmInit( db_path, host_id, repository_name, use_server, server_ip, server_port, entity_id, shared_secret );
		}
		catch( Exception e )
		{
			// The message can be null if the native side set none. The original throwable is not
			// attached as the cause, so only its text survives.
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			// UnsatisfiedLinkError is not an Exception, so it needs this separate clause; it is
			// raised when the library was not loaded or does not provide this symbol.
			throw new IPRMException( e.getMessage() );
		}
			}

	/**
	 * Calls native close method
	 */
	public int close() throws IPRMException
	{
		try
		{
			// This class holds no Java state besides TAG, so whatever close acts on is held inside
			// the native library.
			return iprmClose();
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	/**
	 * Calls native terminateSession method
	 */
	public int terminateSession( final String action_context ) throws IPRMException
	{
		try
		{
			// The native declaration names this parameter session_id; the value is passed through
			// unchanged.
			return iprmTerminateSession( action_context );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	/**
	 * Calls native getMP4Offset method
	 */
	public int getMP4Offset( final String filename, byte[] SMPRMStoTLVRef ) throws IPRMException
	{
		try
		{
			// SMPRMStoTLVRef must be allocated by the caller. It is passed by reference, so native
			// code sees and can change the caller's array, and the array's length is whatever the
			// caller chose.
			return iprmGetMP4Offset( filename, SMPRMStoTLVRef );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	/** 
	 * Calls native decryptMP4 method
	 */
	public int decryptMP4( final String inputfile_path,
			final byte[] inbuffer,
			final int in_buf_len,
			final byte[] outbuffer,
			final byte[] init_vector ) throws IPRMException
			{
		try
		{
			// in_buf_len is passed separately from inbuffer, so it is not taken from
			// inbuffer.length. All three arrays are the caller's own objects.
			return iprmDecryptMP4( inputfile_path, inbuffer, in_buf_len, outbuffer, init_vector );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
			}

	/** 
	 *	Calls native getSMProtectedBlobFromMP4 method
	 */
	public int getSMProtectedBlobFromMP4( final String input_file_path, byte[] SMPRMStoTLVRef ) throws IPRMException
	{
		try
		{
			// Follows the same pattern as getMP4Offset: a file path plus a caller-owned array
			// given to native code by reference, with the int result returned as is.
			return iprmGetSMProtectedBlobFromMP4( input_file_path, SMPRMStoTLVRef );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	/**
	 *	Calls native establishSessionForLicensedContent method
	 */
	public String establishSessionForLicensedContent( final String base_url_of_content,
			final String context_path,
			final String subscriber_id,
			final String entity_id,
			final String stm_url,
			final String bc_number ) throws IPRMException
			{
		try
		{
			// The six strings are passed by position, and the native method name carries an MSC
			// suffix that the wrapper's name does not.
			return iprmEstablishSessionForLicensedContentMSC( base_url_of_content, context_path, subscriber_id, entity_id, stm_url, bc_number );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
			}

	/**
	 *	Calls native deleteLicense method
	 **/
	public int deleteLicense( final String content_id ) throws IPRMException
	{
		try
		{
			return iprmDeleteLicense( content_id );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	/**
	 *	Calls native cloneLicense method
	 **/
	public String cloneLicense( final String input_folder_path,
			final String file_name,
			final String output_folder_path,
			final String server_url,
			final String client_id ) throws IPRMException
			{
		try
		{
			// Arguments reach native code strictly by position, so the order written here, not the
			// parameter names, decides what each native slot receives.
			return iprmCloneLicense( input_folder_path, file_name, output_folder_path, server_url, client_id );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
			}
	/**
	 * Eleven arguments go to iprmCreateLicense strictly by position, so any reordering of this
	 * parameter list changes what native code receives in each slot.
	 */
	public String createLicense( final String entityID,
			final byte[] SMPRMStoTLVRef,
			final String chkId,
			final String tsbSM_ID,
			final String contentID,
			final String paymentReference,
			final boolean ratingStatus,
			final long expiration_time,
			final long viewStartWindow,
			final long viewCompletionWindow,
			final boolean resumable ) throws IPRMException
			{
		try
		{
			return iprmCreateLicense( entityID, SMPRMStoTLVRef, chkId, tsbSM_ID, contentID, paymentReference,
					ratingStatus, expiration_time, viewStartWindow, viewCompletionWindow, resumable );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}
	
	public int getSMVODRule( final String localFilePath, SMVODRules output_Rules_Instance ) throws IPRMException 
	{
		try 
		{
			// Only the int status comes back as the return value. The SMVODRules argument is
			// passed by reference, so native code works on the caller's instance.
			return iprmGetSMVODRule( localFilePath, output_Rules_Instance );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch( UnsatisfiedLinkError e ) 
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	/**
	 * Calls native getHostID method
	 **/
	public String getHostID() throws IPRMException
	{
		try
		{
			// The String is returned exactly as native code produces it.
			return iprmGetHostID();
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	public int getEntityConfigSize( final String repositoryPath, final String chkId, final String host_id ) throws IPRMException
	{
		try
		{
			return iprmGetEntityConfigSize( repositoryPath, chkId, host_id );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	public int createEntity( final String repositoryPath, final String chkId, final String host_id, final String stun_url, int size, byte[] secure_blob ) throws IPRMException
	{
		try
		{
			// size is passed alongside secure_blob rather than taken from secure_blob.length, so
			// the two values are forwarded independently.
			return iprmCreateEntity( repositoryPath, chkId, host_id, stun_url, size, secure_blob );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}
	/**
	 * Calls native enroll method
	 **/
	public int enroll( byte[] enroll_output ) throws IPRMException
	{
		try
		{
			// enroll_output is a caller-allocated array passed by reference, and the int status is
			// returned unchanged.
			return iprmEnroll( enroll_output );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	public String createRightsDataFile( final String localFilePath,
			byte[] SMPRMStoHNIC,
			int smHncomm_key,
			byte[] SMVODRuleStruct,
			int privateKey ) throws IPRMException
			{
		try
		{
			// The two byte arrays and the two ints go to native code in the order written, and the
			// native String result is returned as is.
			return iprmCreateRightsDataFile( localFilePath, SMPRMStoHNIC, smHncomm_key, SMVODRuleStruct, privateKey );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
			}

	/**
	 * Calls native validateRights method
	 */
	public int validateRights( final String localFilePath ) throws IPRMException
	{
		try
		{
			return iprmValidateRights( localFilePath );
		}
		catch( Exception e )
		{
			// This is the only Exception clause in the class that logs before rethrowing. The
			// UnsatisfiedLinkError path below does not log.
			Logging.v(TAG, "validateRights: " + e.getMessage() );
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	/**
	 * Calls native getRightsInfo method
	 */
	public SMVODRules getRightsInfo( final String filePath, SMVODRules msmvodrules ) throws IPRMException
	{
		// There is no try/catch here. The native method is declared to throw IPRMException itself,
		// and an UnsatisfiedLinkError reaches the caller unwrapped.
		return iprmGetRightsInfo( filePath, msmvodrules );
	}

	/**
	 * Calls native updateSecureTime method
	 */
	public int updateSecureTime( final byte[] inData, final int len, final long time ) throws IPRMException
	{
		try
		{
			// len is forwarded as given and is not compared with inData.length. time is a Java
			// long and reaches the native declaration as a long.
			return iprmUpdateSecureTime( inData, len, time );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	/**
	 * Calls native validateHLSVodRights method
	 **/
	public String validateHLSvodRights( final byte[] protectedBlob, final int protected_blob_len ) throws IPRMException
	{
		try
		{
			// protected_blob_len is passed separately from the length of protectedBlob, and the
			// native String result is returned directly.
			return iprmValidateHLSvodRights( protectedBlob, protected_blob_len );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	public int getSSLClientCert( final String filePath, int need_clientcert_chain ) throws IPRMException
	{
		try
		{
			// The wrapper's name differs from the native iprmGetClientCert. need_clientcert_chain
			// is an int passed through unchanged.
			return iprmGetClientCert( filePath, need_clientcert_chain );
		}
		catch( Exception e )
		{
			throw new IPRMException( e.getMessage() );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new IPRMException( e.getMessage() );
		}
	}

	public String getIPRMVersion ()  
	{
		// This is the only wrapper that declares no checked exception. The native method declares
		// none, and a missing native symbol is logged at error level and replaced by an empty
		// string instead of being thrown.
		try 
		{
			return iprmGetVersion();   
		}
		catch (UnsatisfiedLinkError e)
		{
			Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " +  e.getMessage() );
			return "";
		}
	}

	/**
	 * These native entry points live in the library loaded by the constructor. JNI binds each one
	 * by class, method name and parameter types, so renaming a method here or changing its
	 * signature needs a matching change in native code.
	 */
	private native int iprmInit( final String db_path, final String host_id, final String repository_name, final boolean use_server,
			final String server_ip, final String server_port, final String entity_id, final String shared_secret) throws Exception;
	private native int iprmClose() throws Exception;
	private native int iprmTerminateSession(final String session_id )   throws Exception;
	private native int iprmGetMP4Offset( final String file_path, byte[] SMPRMStoTLVRef )  throws Exception;

	private native int iprmDecryptMP4( final String inputfile_path, final byte[] inbuffer,
			final int in_buf_len, final byte[] outbuffer, final byte[] IV )  throws Exception;
	private native int iprmGetSMProtectedBlobFromMP4( String file_path, byte[] SMPRMStoTLVRef)    throws Exception;


	private native String iprmEstablishSessionForLicensedContentMSC( final String base_url_of_content,
			final String context_path, final String subscriber_id, final String entity_id,
			final String server_url, final String bc_number ) throws Exception;

	private native int iprmDeleteLicense( final String content_id )  throws Exception;           
	private native String iprmCloneLicense( final String inputfile_path, final String input_file_name, final String output_folder_path,
			final String chkId, final String chk_url )  throws Exception;

	private native String iprmCreateLicense( final String repositoryPath, final byte[] SMPRMStoTLVRef, final String chkId,
			final String entityID, final String contentID, final String OfferID, final boolean encrptAudio,
			final long startPlayTime, final long playWindow, final long expiry, final boolean rentalFlage ) throws Exception;

	/**
	 * This declares IPRMException rather than Exception, which is why getRightsInfo can call it
	 * without wrapping.
	 */
	private native SMVODRules iprmGetRightsInfo( final String filePath, SMVODRules msmvodrules ) throws IPRMException;
	private native int iprmGetSMVODRule( final String localFilePath, SMVODRules output_Rules_Instance ) throws Exception;
	private native String iprmGetHostID( )   throws Exception;
	/**
	 * This declares no checked exception, so getIPRMVersion only needs to catch
	 * UnsatisfiedLinkError.
	 */
	private native String iprmGetVersion()  ;

	private native int iprmGetEntityConfigSize( final String repositoryPath, final String chkId, final String host_id ) throws Exception;
	private native int iprmCreateEntity( final String repositoryPath, final String chkId, final String host_id,
			final String stun_url, int size, byte[] secure_blob ) throws Exception;
	private native int iprmEnroll( byte[] enroll_output ) throws Exception;

	private native String iprmCreateRightsDataFile(final String localFilePath, byte[] SMPRMStoHNIC,
			int smHncomm_key, byte[] SMVODRuleStruct, int privateKey) throws Exception;
	private native int iprmValidateRights( final String localFilePath ) throws Exception;
	private native int iprmUpdateSecureTime( final byte[] inData, final int len, final long time ) throws Exception;
	private native String iprmValidateHLSvodRights( final byte[] protectedBlob,
			final int protected_blob_len )    throws Exception;

	private native int iprmGetClientCert( final String filePath, int need_clientcert_chain ) throws Exception;
}
