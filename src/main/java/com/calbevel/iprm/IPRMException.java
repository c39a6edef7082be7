package com.calbevel.iprm;

/**
 * A failure of an IPRM agent call.
 */
public class IPRMException extends Exception {
	public IPRMException(String message) {
		super(message);
	}
}
