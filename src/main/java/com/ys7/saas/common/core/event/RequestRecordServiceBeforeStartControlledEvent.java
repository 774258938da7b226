package com.ys7.saas.common.core.event;

import com.ys7.saas.common.action.RemoteControlCustomContentActionNoAuth;

/**
 * The recording service must run before this device starts being controlled. confirmed is true
 * when the user accepted the request in the confirm dialog.
 */
public class RequestRecordServiceBeforeStartControlledEvent {
    public final RemoteControlCustomContentActionNoAuth customContentAction;
    public final boolean confirmed;

    public RequestRecordServiceBeforeStartControlledEvent(
            RemoteControlCustomContentActionNoAuth customContentAction, boolean confirmed) {
        this.customContentAction = customContentAction;
        this.confirmed = confirmed;
    }
}
