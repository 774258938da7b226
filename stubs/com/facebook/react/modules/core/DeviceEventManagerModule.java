// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react.modules.core;

/** Device events sent to JavaScript. */
public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    /** The JavaScript module that receives named events; got from ReactContext.getJSModule. */
    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
