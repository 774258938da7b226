/*
 * Holds one process-wide callback, set through setup, that other code can ask whether to trust.
 */
package com.ys7.saas.common.http;

public class HttpModule {
    public static HttpModuleInterface httpModuleInterface;
    public static void setup(HttpModuleInterface onCallback){
        HttpModule.httpModuleInterface = onCallback;
    }

    public interface HttpModuleInterface{
        boolean isTrust();
    }
}
