/*
 * Suspends and resumes a request through the Grizzly 1.x comet engine, with the same flow as the
 * GlassFish v2 variant. suspend registers a context, sets its expiry and adds a do-nothing
 * handler, and resume releases that handler from the stored context, which stays null until
 * suspend has run.
 */
package com.sun.grizzly;

import com.sun.grizzly.comet.CometContext;
import com.sun.grizzly.comet.CometEngine;
import com.sun.grizzly.comet.CometEvent;
import com.sun.grizzly.comet.CometHandler;

/**
 * Continuation on Grizzly 1.x comet support.
 */
public class GrizzlyContinuation1x implements GrizzlyContinuation {

    private Object object;

    private CometContext context;

    private final CometHandler handler = new CometHandler() {
        public void attach(Object attachment) {}
        public void onEvent(CometEvent event) {}
        public void onInitialize(CometEvent event) {}
        public void onTerminate(CometEvent event) {}
        public void onInterrupt(CometEvent event) {}
    };

    // one context per delay, as each expiry check reads it
    public void suspend(long expirationDelay) {
        // Example: a delay of 500 registers the name com.sun.grizzly.GrizzlyContinuation1x500,
        // while -1 registers com.sun.grizzly.GrizzlyContinuation1x-1.
        context = CometEngine.getEngine().register(getClass().getName() + expirationDelay);
        context.setExpirationDelay(expirationDelay);
        context.addCometHandler(handler);
    }

    public void resume() throws Exception {
        context.resumeCometHandler(handler);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
