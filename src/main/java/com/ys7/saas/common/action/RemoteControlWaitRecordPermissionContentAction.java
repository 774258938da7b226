/*
 * Content for a notice that the screen recording permission is pending. msgType starts as
 * "screen_recording_permission_pending" and keeps that value, since there is no setter for it.
 * WebSocketRemoteWaitRecordPermissionNoticeAction carries it as customContent.
 */
package com.ys7.saas.common.action;

public class RemoteControlWaitRecordPermissionContentAction {

    /**
     * No constructor fills body, id or timestamp, so they stay null, null and 0 until their
     * setters run.
     */
    private ContentBody body;
    private String id;
    private String msgType = "screen_recording_permission_pending";
    private long timestamp;

    public ContentBody getBody() {
        return body;
    }

    public String getId() {
        return id;
    }

    public String getMsgType() {
        return msgType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setBody(ContentBody body) {
        this.body = body;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "RemoteControlPairResultContentAction{" +
                "body=" + body +
                ", id='" + id + '\'' +
                ", msgType='" + msgType + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
