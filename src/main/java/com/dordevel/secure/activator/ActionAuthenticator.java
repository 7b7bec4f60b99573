/*
 * Validates the request's token against a remote endpoint on behalf of Play's
 * Security.Authenticator. getUsername sends the single Authorization header value in a GET to the
 * configured oauth.validate.uri. It returns the response body as JSON text, or null when the token
 * is not accepted. Returning null from getUsername is how the authenticator signals failure, which
 * leads to onUnauthorized.
 */
package com.dordevel.secure.activator;

import com.dordevel.secure.common.ConverterContextAware;
import com.dordevel.secure.models.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import play.Play;
import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Security;

/**
 * Extracts the token from the request and validates it against the authentication service
 * 
 */
public class ActionAuthenticator extends Security.Authenticator {
	public static final String AUTH_TOKEN_HEADER = "Authorization";
	public static final String AUTH_TOKEN = "authToken";
	Logger log = LoggerFactory.getLogger(getClass());
	RestTemplate restTemplate;

	public String getUsername(Http.Context ctx) {
		// The RestTemplate is the Spring bean restTemplate, fetched again on every call and
		// written into the shared field.
		restTemplate = (RestTemplate) ConverterContextAware.getBean("restTemplate");
		HttpHeaders headers = new HttpHeaders();
		List<MediaType> mediaList = new ArrayList<MediaType>(0);
		HttpEntity<String> entity = null;
		StringBuffer uri = new StringBuffer();
		try {
			headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
			mediaList.add(MediaType.APPLICATION_JSON);
			headers.setAccept(mediaList);
			headers.set(AUTH_TOKEN_HEADER, getTokenFromHeader(ctx));
			headers.setCacheControl("no-cache");

			uri.append(Play.application().configuration().getString("oauth.validate.uri"));
			entity = new HttpEntity<String>(headers);
			ResponseEntity<String> response = restTemplate.exchange(uri.toString(), HttpMethod.GET, entity, String.class);
			if (response == null || response.getBody() == null || !response.getStatusCode().equals(HttpStatus.OK)) {
				return null; // unauthorized
			} else {
				if (response.getBody().isEmpty()) {
					return null; // no validated user
				} else {
					// Only the name field is stored in the session under username. The whole body
					// is returned re-serialized, so callers get JSON text rather than a plain
					// name: body {"name":"u1"} yields the string {"name":"u1"}.
					String username = Json.parse(response.getBody()).get("name").textValue();
					ctx.session().put("username", username);
					log.debug("Validate-Token.getUsername().ctx(username) {}", username);
					return Json.parse(response.getBody()).toString();
				}
			}
		} catch (Exception ex) {
			// Any exception from the bean lookup, the HTTP exchange or parsing the body is logged
			// and treated as unauthorized.
			log.error("Error in REST Call : {}", ex);
			return null;
		}
	}

	/**
	 * Records the 401 status in ctx.args and also returns it as the JSON response body.
	 */
	public Result onUnauthorized(Http.Context ctx) {
		ResponseStatus status = new ResponseStatus("401", "Token not authorized to access the API");
		ctx.args.put("responseStatus", status);
		log.debug("Validate-Token.onUnauthorized().ctx(status) {}", status);
		return unauthorized(Json.toJson(status));
	}

	/**
	 * Returns null when the header is absent or repeated, so only a single value is ever
	 * forwarded.
	 */
	private String getTokenFromHeader(Http.Context ctx) {
		String[] authTokenHeaderValues = ctx.request().headers().get(AUTH_TOKEN_HEADER);
		if ((authTokenHeaderValues != null) && (authTokenHeaderValues.length == 1) && (authTokenHeaderValues[0] != null)) {
			return authTokenHeaderValues[0];
		}
		return null;
	}
}
