/*
 * Builds a message with a given msgType that is stamped on creation and can be turned into JSON
 * through JsonUtils. The constructor is the only way to set msgType, since no setter exists for
 * it.
 */
package com.ys7.saas.common.action;

import com.ys7.saas.common.core.dclog.JsonUtils;

import java.util.UUID;

public class RemoteControlSdkCommonContentAction {

    private ContentBody body;
    private String id;
    private String msgType = "";
    private long timestamp;

    /**
     * Each instance gets a fresh random UUID as id, the current epoch milliseconds as timestamp
     * and a new ContentBody whose openModal starts true; setId, setTimestamp and setBody can
     * overwrite these later.
     */
    public RemoteControlSdkCommonContentAction(String msgType) {
        this.msgType = msgType;
        this.id = UUID.randomUUID().toString();
        this.timestamp = System.currentTimeMillis();
        body = new ContentBody();
    }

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

    public String toJson() {
        return JsonUtils.toJson(this);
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
