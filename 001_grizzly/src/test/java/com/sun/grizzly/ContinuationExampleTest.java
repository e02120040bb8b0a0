/*
 * Runs the continuation demo server against both comet back ends, switching Continuation.is10
 * before each start. It drives the server over HTTP from a thread pool, so requests can stay
 * parked while the test goes on. One case checks that a single /resume answers two parked requests
 * with the message. The other checks that a 500 ms delay expires with an empty body while a -1
 * delay keeps its request open.
 */
package com.sun.grizzly;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import com.sun.grizzly.http.SelectorThread;

@RunWith(Parameterized.class)
public class ContinuationExampleTest {

    @Parameters
    public static Object[] implementations() {
        return new Object[] { true, false };
    }

    @Parameter
    public boolean is10;

    private SelectorThread server;

    private final ExecutorService clients = Executors.newCachedThreadPool();

    @Before
    public void start() throws Exception {
        Continuation.is10 = is10;
        // Port 0 lets the server pick a free port, which get reads back through getPortLowLevel.
        server = ContinuationExample.start(0);
    }

    @After
    public void stop() {
        server.stopEndpoint();
        // shutdownNow asks client threads that may still wait on parked requests, such as the
        // unlimited one, to stop.
        clients.shutdownNow();
    }

    private Future<String> get(final String path) {
        return clients.submit(() -> {
            URL url = new URL("http://localhost:" + server.getPortLowLevel() + path);
            // The \\A delimiter makes next return the whole body, and an empty body, such as an
            // expired request gives, yields the empty string.
            try (Scanner scanner = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        });
    }

    @Test
    public void resumeAnswersEveryWaitingRequest() throws Exception {
        assertEquals(is10 ? GrizzlyContinuation10.class : GrizzlyContinuation1x.class,
                Continuation.getContinuation().getClass());
        Future<String> first = get("/suspend?delay=-1");
        Future<String> second = get("/suspend?delay=-1");
        Thread.sleep(1000);
        assertFalse(first.isDone() || second.isDone());
        get("/resume?message=hello").get(10, SECONDS);
        assertEquals("hello\n", first.get(10, SECONDS));
        assertEquals("hello\n", second.get(10, SECONDS));
    }

    @Test
    public void onlyTheShortDelayExpires() throws Exception {
        Future<String> limited = get("/suspend?delay=500");
        Thread.sleep(200);
        Future<String> unlimited = get("/suspend?delay=-1");
        assertEquals("", limited.get(10, SECONDS));
        assertFalse(unlimited.isDone());
    }
}
