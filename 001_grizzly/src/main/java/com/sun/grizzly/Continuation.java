package com.sun.grizzly;

/**
 * Factory to get the right Continuation implementation based on the 
 * version of Grizzly's comet support available at runtime.
 */
public class Continuation {
    
    /**
     * Stays true only when the probe class loads.
     */
    static boolean is10 = true;
    
    static {
        // Any Throwable, even from a null context class loader, selects the 1.x implementation.
        try {
            Thread.currentThread().getContextClassLoader()
                .loadClass("com.sun.enterprise.web.connector.grizzly.comet.CometHandler");
        } catch (Throwable t) {
            is10 = false;
        }
    }       
    
    public static GrizzlyContinuation getContinuation() {
        if (is10){
            return new GrizzlyContinuation10();
        }
        return new GrizzlyContinuation1x();
    }    
}
