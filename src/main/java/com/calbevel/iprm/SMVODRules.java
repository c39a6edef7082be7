package com.calbevel.iprm;

import com.calbevel.dtcp.DtcpAgent;
import com.calbevel.utils.Logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SMVODRules 
{
	private final static String TAG = DtcpAgent.class.getSimpleName();
	/**
	 * Holds VOD rights usage rules for SM  to operate on.
	 */

	private static String MYISO8601FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /** True:will result in usage rules instantiated from the startPlayTime and playWindow members; 
     * False:will play freely as many times as desired until the expiration time. If Content is expired (past expiryTime) 
     * then it will still not be allowed to play even with rentalFlag set to false. <p><br>Default value is false. 
     */  
	public boolean rentalFlag = false;
    /** Start time of the rental period equivalent of rights:viewStartWindow. Length of time the viewer has after their initial Start of viewing to complete viewing. 
     * Type is time_t[Seconds since January 1, 1970] - 32bit unsigned int. <p><br>Default value is 0
     */ 
	public long playStartTime = 0;
    /** Number of seconds the viewer can play content AFTER the playStartTime of Content. Type is time_t[Seconds since January 1, 1970] - 32bit unsigned int. 
     *  <p><br>Default value is 0 
     */ 
	public long playWindow = 0;
    /** Expiration time of the current content. If Content is expired (past Expiry time) then it will still not be allowed to play 
     * regardless of rentalFlag. Type is time_t[Seconds since January 1, 1970] - 32bit unsigned int.
     * <p><br>Default value is 0
     */
	public long expiryTime = 0;
	
	/**
	 * Logs the rules at verbose level. The current time is divided by 1000 so it is in the same
	 * seconds unit as expiryTime.
	 */
	public void display() {
        Logging.v(TAG, "rentalflag  = " + rentalFlag );
        Logging.v(TAG, "start time  = " + playStartTime );
        Logging.v(TAG, "play window = " + playWindow );
        Logging.v(TAG, "expiry time = " + getTimeInMYISO8601FromSec(expiryTime));
        Logging.v(TAG, "NOW time = " + getTimeInMYISO8601FromSec(System.currentTimeMillis()/1000));
    }
	
	/**
	 * Time zone is the JVM default. A new SimpleDateFormat is made on each call because instances
	 * are not safe to share across threads.
	 */
	public String getTimeInMYISO8601FromSec( long seconds ) {
        // Formats as yyyy-MM-ddTHH:mm:ss+HH:MM (colon inserted into the zone offset)

        DateFormat df = new SimpleDateFormat(MYISO8601FORMAT);
        // Converts seconds to the milliseconds Date expects.
        Date date = new Date(seconds*1000);

        String s = df.format(date);
        // Pattern Z gives an offset such as +0000. Inserting at length-2 makes it +00:00, so 0
        // seconds in UTC gives 1970-01-01T00:00:00+00:00.
        s = new StringBuffer(s).insert(s.length()-2, ':').toString();

        return s;
    }
};
