package com.obvito.WebEye.ebell;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

/**
 * Runs a test class under the WG_EBELL branding, as a -Dbranding=WG_EBELL build packs the app: the
 * resource package build/prepare.sh makes with branding/WG_EBELL laid over src/main/res
 * (app_staticname WG_EBELL; the same resources and ids as the plain build's).
 */
public class EbellRunner extends RobolectricTestRunner {
	public EbellRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected ManifestFactory getManifestFactory(Config config) {
		ManifestFactory plain = super.getManifestFactory(config);
		return c -> {
			ManifestIdentifier id = plain.identify(c);
			return new ManifestIdentifier(id.getPackageName(), id.getManifestFile(), id.getResDir(), id.getAssetDir(),
					id.getLibraries(), id.getApkFile().resolveSibling("resources-WG_EBELL.ap_"));
		};
	}
}
