/*
 * Suspends and resumes a request through the GlassFish v2 comet engine, and holds one arbitrary
 * attached object alongside. suspend registers a comet context, sets its expiry and adds the empty
 * handler. resume asks that same stored context to resume the handler, so suspend must run first
 * or resume dereferences a null context.
 */
package com.sun.grizzly;

import com.sun.enterprise.web.connector.grizzly.comet.CometContext;
import com.sun.enterprise.web.connector.grizzly.comet.CometEngine;
import com.sun.enterprise.web.connector.grizzly.comet.CometEvent;
import com.sun.enterprise.web.connector.grizzly.comet.CometHandler;

/**
 * Continuation on GlassFish v2 comet support (Grizzly 1.0).
 */
public class GrizzlyContinuation10 implements GrizzlyContinuation {

    private Object object;

    private CometContext context;

    /**
     * Every callback is empty, for both comet event types it declares, so the handler only serves
     * as the key that suspend adds and resume looks up.
     */
    private final CometHandler handler = new CometHandler() {
        public void attach(Object attachment) {}
        public void onEvent(CometEvent event) {}
        public void onInitialize(CometEvent event) {}
        public void onTerminate(CometEvent event) {}
        public void onInterrupt(CometEvent event) {}
        public void onEvent(com.sun.grizzly.comet.CometEvent event) {}
        public void onInitialize(com.sun.grizzly.comet.CometEvent event) {}
        public void onTerminate(com.sun.grizzly.comet.CometEvent event) {}
        public void onInterrupt(com.sun.grizzly.comet.CometEvent event) {}
    };

    // one context per delay, as each expiry check reads it
    public void suspend(long expirationDelay) {
        // A second suspend replaces the stored context, so resume only reaches the most recent
        // one.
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
