package com.obvito.WebEye;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test class under the branding its {@link Branding} names, as the app built with
 * -Dbranding=NAME: Robolectric reads the resource package build/prepare.sh makes with
 * branding/NAME/res laid over src/main/res (target/resources-NAME.ap_), so app_staticname is NAME.
 */
public class BrandingRunner extends RobolectricTestRunner {
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface Branding {
		String value();
	}

	public BrandingRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		String branding = getTestClass().getJavaClass().getAnnotation(Branding.class).value();
		Properties p = new Properties();
		p.putAll(super.getBuildSystemApiProperties());
		p.setProperty("android_resource_apk", p.getProperty("android_resource_apk").replace("resources.ap_", "resources-" + branding + ".ap_"));
		return p;
	}
}
