/*
 * Three actions that answer from values in the request context args under "note", "UserDetails"
 * and "UserPermissions". The annotations on each action name the interceptors that run before it.
 * Only me also passes through ActionAuthenticator.
 */
package controllers;

import com.dordevel.play.interceptors.PICSJsonExtractor;
import com.dordevel.play.interceptors.PICSUserAndPermissions;
import com.dordevel.secure.activator.ActionAuthenticator;
import com.fasterxml.jackson.databind.node.ObjectNode;

import models.Note;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;
import play.mvc.Security;

public class Application extends Controller {

	@PICSJsonExtractor(model = Note.class, key = "note")
	public static Result createNote() {
		return ok(Json.toJson(ctx().args.get("note")));
	}

	@PICSUserAndPermissions
	public static Result profile() {
		return userAndPermissions();
	}

	/**
	 * Per the tests, an unknown token ends in 401 before this body runs.
	 */
	@Security.Authenticated(ActionAuthenticator.class)
	@PICSUserAndPermissions
	public static Result me() {
		return userAndPermissions();
	}

	private static Result userAndPermissions() {
		ObjectNode body = Json.newObject();
		// The args hold details and permissions as Json text, so each is parsed before being
		// nested under its key.
		body.put("UserDetails", Json.parse((String) ctx().args.get("UserDetails")));
		body.put("UserPermissions", Json.parse((String) ctx().args.get("UserPermissions")));
		return ok(body);
	}
}
