package app.logging;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.LogServiceStub;
import stubs.MediaBackendStub;

/**
 * Robolectric runner that starts the stand-ins of stubs/ outside the sandbox (Robolectric's
 * Conscrypt resets an HTTPS server started inside it) and keeps org.apache.http (volc-sdk-java's
 * httpclient) and the stand-ins out of the sandbox, so tests share the stand-ins' state.
 */
public class StubRunner extends RobolectricTestRunner {
    static {
        try {
            MediaBackendStub.start();
            LogServiceStub.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public StubRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("stubs")
                .build();
    }
}
