/*
 * Marks a controller method so PICSJsonExtractorAction runs first, binding the JSON body to model
 * and storing the result under key.
 */
package com.dordevel.play.interceptors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import play.mvc.With;

@With(PICSJsonExtractorAction.class)
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PICSJsonExtractor {
	Class<?> model();

	String key();
}
