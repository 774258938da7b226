// Stand-in for the hybrid React Native container host (com.videogo.ezhybridnativesdk): not served for the JVM; holds only what this app calls.
package com.videogo.ezhybridnativesdk.jsmodules;

/** The JavaScript module that receives page events for one root view; got from ReactContext.getJSModule. */
public interface EZEvent {

    void emit(String eventName, int rootViewTag, Object params);
}
