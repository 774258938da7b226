/*
 * Content of a pairing result: a boolean body, an id, a pairId, a timestamp and a msgType that
 * starts as "open_control_resp". WebSocketRemotePairResultReqAction holds it as its customContent.
 */
package com.ys7.saas.common.action;

public class RemoteControlPairResultContentAction {

    /**
     * Starts false until setBody is called.
     */
    private boolean body;
    private String id;
    private String msgType = "open_control_resp";
    /**
     * Not filled in automatically, so it stays 0 until setTimestamp is called;
     * RemoteControlSdkCommonContentAction, by contrast, stamps its own in the constructor.
     */
    private long timestamp;
    private String pairId;

    public String getId() {
        return id;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getPairId() {
        return pairId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isBody() {
        return body;
    }

    public void setBody(boolean body) {
        this.body = body;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setPairId(String pairId) {
        this.pairId = pairId;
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
                ", pairId='" + pairId + '\'' +
                '}';
    }
}
