package com.dalneLio.dating;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import stub.StubServer;

/** Base of the tests that run the app against a fresh stub server. */
public abstract class ServerTest {

    protected StubServer server;

    @Before
    public void startServer() {
        server = TestEnv.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server's own handler of a method, for a test that wraps it (to hold or change an answer). */
    @SuppressWarnings("unchecked")
    protected StubServer.Handler handler(String method) {
        return ((Map<String, StubServer.Handler>) ReflectionHelpers.getField(server, "handlers")).get(method);
    }

    /**
     * Holds the answers to the calls of this method that match until answer is counted down; the
     * server answers other calls meanwhile. Returns the count of calls held.
     */
    protected AtomicInteger hold(String method, Predicate<StubServer.Form> which, CountDownLatch answer) {
        StubServer.Handler own = handler(method);
        AtomicInteger held = new AtomicInteger();
        server.register(method, (f, st) -> {
            if (which.test(f)) {
                held.incrementAndGet();
                // Waiting on the state lets go of it, so other calls are served.
                synchronized (st) {
                    while (answer.getCount() > 0) st.wait(20);
                }
            }
            return own.handle(f, st);
        });
        return held;
    }
}
