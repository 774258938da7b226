/*
 * Wraps a conference reply as a VtmData payload and a Meta status block; isSuccess reads only the
 * status.
 */
package com.oblatix.ezdesksdk.http;

public class ConferenceResponse {

    private VtmData data;
    private Meta meta;

    public VtmData getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Success requires a Meta whose code is 200. A missing meta counts as failure even when data
     * is set.
     */
    public boolean isSuccess(){
        return meta != null && meta.getCode() == 200;
    }

    public void setData(VtmData data) {
        this.data = data;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        return "ConferenceResponse{" +
                "data=" + data +
                ", meta=" + meta +
                '}';
    }
}
