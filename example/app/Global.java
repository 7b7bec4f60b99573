/*
 * Builds a Spring context on start by scanning the com.dordevel.secure.common package and keeps it
 * in a field until stop closes it.
 */
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import play.Application;
import play.GlobalSettings;

/**
 * Starts the Spring context that gives ActionAuthenticator its RestTemplate
 */
public class Global extends GlobalSettings {
	private AnnotationConfigApplicationContext springContext;

	@Override
	public void onStart(Application app) {
		springContext = new AnnotationConfigApplicationContext("com.dordevel.secure.common");
	}

	@Override
	public void onStop(Application app) {
		// Relies on onStart having run first, since the field is set only there.
		springContext.close();
	}
}
