package com.sun.grizzly;

/**
 * Suspends and resumes request/response processing on top of Grizzly's
 * comet support.
 * <br>
 *
 * Grizzly (http://grizzly.dev.java.net) is an alternate HTTP engine based
 * on the NIO design pattern.
 */
public interface GrizzlyContinuation{

    /**
     * Suspend the current request/response processing
     *
     * @param expirationDelay delay suspension expiration or -1 to suspend
     * without timeout
     */
    public void suspend(long expirationDelay);
    
    /**
     * Resume the current request/response processing.
     */
    public void resume() throws Exception;
    
    /**
     * Return optional information associated with this Continuation
     */
    public Object getObject();

    /**
     * Optional information associated with this Continuation
     */
    public void setObject(Object object);
}
