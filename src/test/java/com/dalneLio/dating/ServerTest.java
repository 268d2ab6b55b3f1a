package com.dalneLio.dating;

import org.junit.After;
import org.junit.Before;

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
}
