package com.obdarex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the stand-in server and its JSON library loaded once for the whole run
 * instead of once per sandbox, so that every test talks to the same server object.
 */
public class PumaTestRunner extends RobolectricTestRunner {

	public PumaTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubs.server")
				.doNotAcquirePackage("com.google.gson")
				.build();
	}
}
