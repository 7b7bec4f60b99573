/*
 * Binds the JSON request body to the class named by the annotation's model and validates it
 * through a Play form. When that succeeds, it stores the bound object in ctx.args under the
 * annotation's key and then runs the wrapped action, which can read the object back with that key.
 * A missing body or any binding error ends the request with a 4002 bad-request result, and the
 * wrapped action is not run.
 */
package com.dordevel.play.interceptors;

import com.fasterxml.jackson.databind.JsonNode;
import com.dordevel.web.util.ResultAndPromiseUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.data.Form;
import play.libs.F;
import play.mvc.Action;
import play.mvc.BodyParser;
import play.mvc.Controller;
import play.mvc.Http;
import play.mvc.Result;

/**
 * 1) Parse the Json Body and Map to Model 2) Validate the model restrictions 3) store the populated model in the Ctx
 * object 4) Call inner action
 */

public class PICSJsonExtractorAction extends Action<PICSJsonExtractor> {
	private static Logger log = LoggerFactory.getLogger(PICSJsonExtractorAction.class);

	@BodyParser.Of(BodyParser.Json.class)
	public F.Promise<Result> call(Http.Context ctx) {
		try {
			String argumentKey = configuration.key();
			Class modelClass = configuration.model();
			JsonNode jsonNode = Controller.request().body().asJson();

			if (jsonNode == null) {
				return ResultAndPromiseUtil.prepareBadRequestPromise("4002", "Invalid Parameters - Input data is missing", "");
			}
			// Binding applies the model's validation constraints, and failures end up as form
			// errors rather than thrown exceptions.
			Form<?> form = Form.form(modelClass).bind(jsonNode);

			if (form.hasErrors()) {
				return ResultAndPromiseUtil.prepareBadRequestPromise("4002", "Invalid Parameters - " + form.errorsAsJson(), "");
			}

			Controller.ctx().args.put(argumentKey, form.get());
			return this.delegate.call(ctx);
		} catch (RuntimeException er) {
			// Unchecked exceptions pass through unchanged. Checked throwables from the delegate
			// are wrapped because this override declares none.
			throw er;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
