/*
 * Looks up the calling user's details from the remote API and stores them for the wrapped action.
 * call resolves the user through UserExtractionHelper and reads its name field. It then starts a
 * GET to <base url>/<version>/users/<name> with the caller's Authorization header and chains the
 * response handling onto that promise. A 200 reply without an errorCode field is kept as the raw
 * body string in ctx.args under "UserDetails", and the delegate runs. Any other reply ends the
 * request with an error result instead.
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
 * Performs a fetch (GET) on a base service to return the user details and save on the Ctx object
 */
public class PICSUserDetails extends Action<PICSUserAndPermissions> {

	private static Logger log = LoggerFactory.getLogger(PICSUserDetails.class);

	private static final String USER_NAME_KEY = "USERNAME";

	public F.Promise<Result> call(Http.Context ctx) {
		try {

			// Throws ServiceLayerException when no user can be found. A missing name field makes
			// get return null, so asText then throws.
			String userDetails = UserExtractionHelper.extractUser(ctx);

			String userName = Json.parse(userDetails).get("name").asText();

			F.Promise<WSResponse> userDetailsResponse = initiateUserDetails(ctx, userName);

			return processUserDetails(ctx, userDetailsResponse);

		} catch (RuntimeException er) {
			throw er;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}

	}

	private F.Promise<WSResponse> initiateUserDetails(Http.Context ctx, String userName) {
		StringBuilder serviceUrl = new StringBuilder();
		// Base url and version come from config loaded through ConfigFactory.load. For example,
		// base B, version v1 and user u1 give B/v1/users/u1.
		serviceUrl.append(ConfigFactory.load().getString("pics.api.base.url")).append("/")
				.append(ConfigFactory.load().getString("pics.api.version")).append("/").append("users").append("/")
				.append(userName);

		WSRequestHolder requestHolder = WS.url(serviceUrl.toString());
		requestHolder.setHeader("Authorization", ctx.request().getHeader("Authorization"));
		return requestHolder.get();
	}

	private F.Promise<Result> processUserDetails(final Http.Context ctx, F.Promise<WSResponse> wsResponsePromise) {
		return wsResponsePromise.flatMap(new F.Function<WSResponse, F.Promise<Result>>() {

			@Override
			public F.Promise<Result> apply(WSResponse wsResponse) throws Throwable {
				if (wsResponse.getStatus() != Http.Status.OK) {
					return prepareServiceCallError(ExceptionCodesEnum.SERVICE_FAILED.toString(),
							"Cannot proceed.  Failed to extract UserDetails", "");
				}
				log.debug("User Information received - [{}]", wsResponse.getBody());

				// A 200 reply can still carry an error object, and in that case its body is
				// returned verbatim as the bad-request message.
				if (Json.parse(wsResponse.getBody()).get("errorCode") != null)
					return ResultAndPromiseUtil.prepareBadRequestPromise(
							ExceptionCodesEnum.SERVICE_FAILED.toString(), wsResponse.getBody(), "");
				else
					ctx.args.put("UserDetails", wsResponse.getBody());
				return delegate.call(ctx);
			}
		}).recoverWith(recoveryFunction());
	}

	public F.Promise<Result> prepareServiceCallError(final String code, final String message, final String link) {
		return F.Promise.promise(new F.Function0<Result>() {
			public Result apply() {
				return Controller.internalServerError(Json.toJson(new ServiceFault(code, message, link)));
			}
		});
	}

	/**
	 * Turns any failure of the HTTP call, of body parsing or of the delegate into an
	 * internal-server-error result tagged SERVICE_FAILED.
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
