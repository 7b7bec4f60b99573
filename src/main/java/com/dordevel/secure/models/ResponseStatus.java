package com.dordevel.secure.models;

/**
 * Status body returned to the caller as Json
 */
public class ResponseStatus {
	/**
	 * The getters make code and message the Json fields, and neither changes after construction.
	 */
	private final String code;
	private final String message;

	public ResponseStatus(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
