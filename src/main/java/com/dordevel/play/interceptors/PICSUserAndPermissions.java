package com.dordevel.play.interceptors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import play.mvc.With;

/**
 * Composite annotation for triggering both the user details and permission fetching from Base Services  
 */

@With({ PICSUserPermissions.class, PICSUserDetails.class })
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface PICSUserAndPermissions {
}
