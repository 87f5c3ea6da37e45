/*
 * Adjusts Robolectric's class loading for each test method: createClassLoaderConfig takes the
 * default configuration and marks the org.apache.http package, and each class named in
 * ANDROID_ALL_HTTP, as not acquired, so the sandbox takes them from the test class path without
 * instrumenting them.
 */
package com.dalnorel.sisoris;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads org.apache.http from httpclient, not from android-all's older copies of some of its
 * classes, inside Robolectric's sandbox.
 */
public class AppRunner extends RobolectricTestRunner {

    /**
     * Names after the "org.apache.http." prefix; each becomes its own class rule next to the
     * package rule.
     */
    private static final String[] ANDROID_ALL_HTTP = {"conn.ConnectTimeoutException", "conn.scheme.HostNameResolver",
            "conn.scheme.LayeredSocketFactory", "conn.scheme.SocketFactory", "conn.ssl.AbstractVerifier",
            "conn.ssl.AllowAllHostnameVerifier", "conn.ssl.AndroidDistinguishedNameParser",
            "conn.ssl.BrowserCompatHostnameVerifier", "conn.ssl.SSLSocketFactory", "conn.ssl.SSLSocketFactory$NoPreloadHolder",
            "conn.ssl.StrictHostnameVerifier", "conn.ssl.X509HostnameVerifier", "params.CoreConnectionPNames",
            "params.HttpConnectionParams", "params.HttpParams"};

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Building on the parent's configuration keeps Robolectric's own rules in place.
        InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http");
        for (String name : ANDROID_ALL_HTTP) {
            builder.doNotAcquireClass("org.apache.http." + name);
        }
        return builder.build();
    }
}
