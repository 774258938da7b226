package com.ys7.saas.iot_program.ezrn;

import com.facebook.react.bridge.WritableMap;

/**
 * EventBus event for a push message meant for the RN page: EZReactBizActivity sends params to
 * JavaScript as "pushEvent".
 */
public class PushMessageRnEvent {
    public final WritableMap params;

    public PushMessageRnEvent(WritableMap params) {
        this.params = params;
    }
}
