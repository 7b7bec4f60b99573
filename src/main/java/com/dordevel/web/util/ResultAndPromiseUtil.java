/*
 * Two static factories each wrap a 400 or 500 result, with a Json ServiceFault body, in a Play
 * promise. Interceptors can then return these where an asynchronous result is needed.
 */
package com.dordevel.web.util;

import com.dordevel.web.models.ServiceFault;

import play.libs.F;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

/**
 * Builds the error results, with a ServiceFault body, that the interceptors answer with
 */
public class ResultAndPromiseUtil {

	public static F.Promise<Result> prepareBadRequestPromise(final String code, final String message, final String link) {
		// The result and its body are built only when the promise runs the function.
		return F.Promise.promise(new F.Function0<Result>() {
			public Result apply() {
				return Controller.badRequest(Json.toJson(new ServiceFault(code, message, link)));
			}
		});
	}

	public static F.Promise<Result> prepareInternalServerErrorPromise(final String code, final String message,
			final Throwable cause) {
		return F.Promise.promise(new F.Function0<Result>() {
			public Result apply() {
				// The cause's message is appended with no separator, so "Failed: " and "timeout"
				// give "Failed: timeout".
				return Controller.internalServerError(Json.toJson(new ServiceFault(code, message + cause.getMessage(), "")));
			}
		});
	}
}
