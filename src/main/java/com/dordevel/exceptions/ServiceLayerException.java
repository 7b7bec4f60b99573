/*
 * Runtime exception whose message is the code's name, then " - ", then the message text.
 */
package com.dordevel.exceptions;

import com.dordevel.constants.ExceptionCodesEnum;

public class ServiceLayerException extends RuntimeException {

	public ServiceLayerException(ExceptionCodesEnum code, String message) {
		super(code + " - " + message);
	}
}
