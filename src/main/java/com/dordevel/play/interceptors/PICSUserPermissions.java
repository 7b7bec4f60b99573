/*
 * Fetches the calling user's legacy permissions from the remote API and hands them to the wrapped
 * action. call resolves the user name through UserExtractionHelper. fetchPermissions then sends a
 * GET to <base url>/<version>/legacy_permissions/<name>, passing on the caller's Authorization
 * header. On a 200 reply the raw body string goes into ctx.args under "UserPermissions" and the
 * delegate runs. Unlike PICSUserDetails, the body is not checked for an errorCode field.
 */
package com.dordevel.play.interceptors;

import com.dordevel.constants.ExceptionCodesEnum;
import com.dordevel.web.models.ServiceFault;
import com.dordevel.web.util.ResultAndPromiseUtil;
import com.typesafe.config.ConfigFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.F;
import play.libs.Json;
import play.libs.ws.WS;
import play.libs.ws.WSRequestHolder;
import play.libs.ws.WSResponse;
import play.mvc.Action;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

/**
 * Performs a fetch (GET) on a base service to return the legacy permissions and save on the Ctx object
 */
public class PICSUserPermissions extends Action<PICSUserAndPermissions> {

	private static Logger log = LoggerFactory.getLogger(PICSUserPermissions.class);

	public F.Promise<Result> call(final Http.Context ctx) {
		try {
			// The returned string is JSON with a name field, which is parsed on the following
			// lines.
			String userDetails = UserExtractionHelper.extractUser(ctx);
			System.out.println(" Context Headers " + ctx.request());
			String userName = Json.parse(userDetails).get("name").asText();
			System.out.println("User Name : " + userName);
			return fetchPermissions(ctx, userName);
		} catch (RuntimeException er) {
			throw er;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	private F.Promise<Result> fetchPermissions(final Http.Context ctx, String userName) {
		StringBuilder serviceUrl = new StringBuilder();
		serviceUrl.append(ConfigFactory.load().getString("pics.api.base.url")).append("/")
				.append(ConfigFactory.load().getString("pics.api.version")).append("/")
				.append("legacy_permissions").append("/").append(userName);

		WSRequestHolder requestHolder = WS.url(serviceUrl.toString());

		requestHolder.setHeader("Authorization", ctx.request().getHeader("Authorization"));

		return requestHolder.get().flatMap(new F.Function<WSResponse, F.Promise<Result>>() {
			@Override
			public F.Promise<Result> apply(WSResponse wsResponse) throws Throwable {
				// Any non-200 status ends the request with a 500 ServiceFault and skips the
				// delegate.
				if (wsResponse.getStatus() != Http.Status.OK) {
					return prepareServiceCallError(ExceptionCodesEnum.SERVICE_FAILED.toString(),
							"Cannot proceed.  Failed to extract Permissions", "");
				}
				log.debug("Permissions received - [{}]", wsResponse.getBody());
				ctx.args.put("UserPermissions", wsResponse.getBody());

				return delegate.call(ctx);
			}
		}).recoverWith(recoveryFunction());
	}

	/**
	 * Builds the 500 result inside F.Promise.promise so it fits the flatMap chain as a promise.
	 */
	public F.Promise<Result> prepareServiceCallError(final String code, final String message, final String link) {
		return F.Promise.promise(new F.Function0<Result>() {
			public Result apply() {
				return Controller.internalServerError(Json.toJson(new ServiceFault(code, message, link)));
			}
		});
	}

	/**
	 * Catches failures of the HTTP call and of the delegate, and returns an internal-server-error
	 * result tagged SERVICE_FAILED.
	 */
	private F.Function<Throwable, F.Promise<Result>> recoveryFunction() {
		return new F.Function<Throwable, F.Promise<Result>>() {
			@Override
			public F.Promise<Result> apply(Throwable throwable) throws Throwable {
				return ResultAndPromiseUtil.prepareInternalServerErrorPromise(
						ExceptionCodesEnum.SERVICE_FAILED.toString(), "", new RuntimeException(throwable));
			}
		};
	}
}
