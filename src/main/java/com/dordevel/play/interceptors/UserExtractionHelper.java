/*
 * Resolves the current user as a JSON string with a name field, for use by the PICS interceptors.
 * It tries three sources in order: the request username, then a value already cached in ctx.args
 * under x-userid, and finally the x-userid request header.
 */
package com.dordevel.play.interceptors;

import com.dordevel.constants.ExceptionCodesEnum;
import com.dordevel.exceptions.ServiceLayerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;
import play.mvc.Http;

public class UserExtractionHelper {
    public static final String USER_NAME_KEY = "x-userid";
    private static Logger log = LoggerFactory.getLogger(PICSUserPermissions.class);

    public static String extractUser(Http.Context ctx) {
        String userName;
        log.debug("User extract helper {}",
                ctx.request().username() != null ? ctx.request().username() : "No user name in context");
        // When the request username is set, it is returned as is and also saved in ctx.args under
        // x-userid.
        if (ctx.request().username() != null) {
            userName = ctx.request().username();
            saveUserName(ctx, userName);
            log.debug("User extract helper {}",
                    ctx.request().username() != null ? ctx.request().username() : "No user name in context");

        } else if (ctx.args.get(USER_NAME_KEY) != null) {
            userName = (String) ctx.args.get(USER_NAME_KEY);
        } else {
                log.debug("User extract helper {}",
                        ctx.request().getHeader(USER_NAME_KEY) != null ? ctx.request().getHeader(USER_NAME_KEY) : "No user name in header");
                // The header holds a bare name, so it is wrapped to match the other sources;
                // header u1 yields {"name":"u1"}. If the header is absent, a ServiceLayerException
                // with VALIDATE_FAILURE is thrown instead.
                userName = Json.newObject().put("name", ctx.request().getHeader(USER_NAME_KEY)).toString();
                if (ctx.request().getHeader(USER_NAME_KEY) == null) {
                    throw new ServiceLayerException(ExceptionCodesEnum.VALIDATE_FAILURE,
                            "User name is missing.  Failed to extract it from Context");
                }
        }

        return userName;
    }

    private static void saveUserName(Http.Context context, Object obj) {
        context.args.put(USER_NAME_KEY, obj);
    }

}
