package com.solrevo.mua;

import android.os.Looper;

import com.solrevo.mua.server.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in (once per JVM, setting the host settings to it) before Robolectric
 * creates MuaApp, whose onCreate already talks to the server. Tests reach the same running
 * server through StandInServer.start(), which Robolectric's class loader leaves to the JVM's.
 */
public class MuaTestRunner extends RobolectricTestRunner {
    public MuaTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StandInServer.start().reset();
        } catch (java.io.IOException e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.solrevo.mua.server")
                .build();
    }

    /** System property: when the running test began, before its application (and its start-up calls) came up, as the stand-in writes times. */
    public static final String STARTED = "mua.test.started";

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, java.lang.reflect.Method bootstrappedMethod) throws Throwable {
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        System.setProperty(STARTED, iso.format(new java.util.Date()));
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * LocalDataManager keeps the folder of the first test's application, so a stored sign-in
     * would outlive its test: wipe it after each one. The app's one Volley image loader would
     * also outlive it, waiting for ever on a batch of answers posted to the looper the test
     * dropped: let the next test make its own.
     */
    @Override
    protected void afterTest(FrameworkMethod method, java.lang.reflect.Method bootstrappedMethod) {
        try {
            ClassLoader app = bootstrappedMethod.getDeclaringClass().getClassLoader();
            app.loadClass("com.solrevo.mua.db.LocalDataManager").getMethod("clear").invoke(null);
            java.lang.reflect.Field loader = app.loadClass("com.solrevo.mua.util.ImageLoaderUtils")
                    .getDeclaredField("imageLoader");
            loader.setAccessible(true);
            loader.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met within 10 s");
    }
}
