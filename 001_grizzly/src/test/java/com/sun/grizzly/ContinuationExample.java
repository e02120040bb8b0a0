/*
 * Serves a long-polling demo. Any request other than /resume is parked with a continuation whose
 * expiry comes from the delay parameter. A /resume request writes its message parameter to every
 * parked response and then releases them. Parked continuations sit in a concurrent queue that all
 * request threads share.
 */
package com.sun.grizzly;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.sun.grizzly.arp.DefaultAsyncHandler;
import com.sun.grizzly.comet.CometAsyncFilter;
import com.sun.grizzly.http.SelectorThread;
import com.sun.grizzly.tcp.http11.GrizzlyAdapter;
import com.sun.grizzly.tcp.http11.GrizzlyRequest;
import com.sun.grizzly.tcp.http11.GrizzlyResponse;

/**
 * Example host: a comet-enabled Grizzly 1.9 server.
 */
public class ContinuationExample extends GrizzlyAdapter {

    private final Queue<GrizzlyContinuation> continuations = new ConcurrentLinkedQueue<>();

    public void service(GrizzlyRequest request, GrizzlyResponse response) throws Exception {
        if ("/resume".equals(request.getRequestURI())) {
            // Polling drains the queue, so each parked response gets the message once, and
            // requests parked later wait for the next /resume.
            for (GrizzlyContinuation continuation; (continuation = continuations.poll()) != null;) {
                ((GrizzlyResponse) continuation.getObject()).getWriter().println(request.getParameter("message"));
                continuation.resume();
            }
        } else {
            GrizzlyContinuation continuation = Continuation.getContinuation();
            continuation.setObject(response);
            // A missing or non-numeric delay makes parseLong throw NumberFormatException before
            // anything is queued.
            continuation.suspend(Long.parseLong(request.getParameter("delay")));
            // The continuation is queued only after suspend, so a concurrent /resume never calls
            // resume on one whose context is still unset.
            continuations.add(continuation);
        }
    }

    public static SelectorThread start(int port) throws Exception {
        SelectorThread server = new SelectorThread();
        server.setPort(port);
        server.setEnableAsyncExecution(true);
        DefaultAsyncHandler asyncHandler = new DefaultAsyncHandler();
        asyncHandler.addAsyncFilter(new CometAsyncFilter());
        server.setAsyncHandler(asyncHandler);
        server.setAdapter(new ContinuationExample());
        server.listen();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(8080);
    }
}
