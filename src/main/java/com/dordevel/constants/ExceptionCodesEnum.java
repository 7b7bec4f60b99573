package com.dordevel.constants;

/**
 * Fault codes reported in a ServiceFault; the name is the code
 */
public enum ExceptionCodesEnum {
	/**
	 * Renaming a constant changes the code text callers receive, since the name is the code.
	 */
	SERVICE_FAILED, VALIDATE_FAILURE
}
