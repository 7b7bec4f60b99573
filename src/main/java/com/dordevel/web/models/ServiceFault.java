/*
 * Immutable triple that Json.toJson writes through its getters as code, message and link fields.
 */
package com.dordevel.web.models;

/**
 * Error body returned to the caller as Json
 */
public class ServiceFault {
	private final String code;
	private final String message;
	/**
	 * May be an empty string, which is what the internal-error builder passes.
	 */
	private final String link;

	public ServiceFault(String code, String message, String link) {
		this.code = code;
		this.message = message;
		this.link = link;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getLink() {
		return link;
	}
}
