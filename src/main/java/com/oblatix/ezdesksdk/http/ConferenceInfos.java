/*
 * Mutable data bean for one conference. It holds a begin and end time and a room id as longs, an
 * int limit, three server address strings and a nested PublicKey. Each field has a plain getter
 * and setter, and toString lists them all.
 */
package com.oblatix.ezdesksdk.http;

public class ConferenceInfos {
    /**
     * The begin and end times are plain longs; nothing here checks that the end comes after the
     * begin.
     */
    private long beginTime;
    private long endTime;
    private long roomId;
    private int limit;
    private String vtmAddress;
    private String vtmHttpsAddress;
    private String controlServerAddress;
    /**
     * The key is a nested object with its own key string and version, not a java.security key.
     */
    private PublicKey publicKey;

    public long getBeginTime() {
        return beginTime;
    }

    public String getControlServerAddress() {
        return controlServerAddress;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLimit() {
        return limit;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public long getRoomId() {
        return roomId;
    }

    public String getVtmAddress() {
        return vtmAddress;
    }

    public String getVtmHttpsAddress() {
        return vtmHttpsAddress;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setControlServerAddress(String controlServerAddress) {
        this.controlServerAddress = controlServerAddress;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setVtmAddress(String vtmAddress) {
        this.vtmAddress = vtmAddress;
    }

    public void setVtmHttpsAddress(String vtmHttpsAddress) {
        this.vtmHttpsAddress = vtmHttpsAddress;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes, and an unset one prints as 'null'. The
        // public key is printed through PublicKey.toString.
        return "ConferenceInfos{" +
                "roomId=" + roomId +
                ", limit=" + limit +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", vtmAddress='" + vtmAddress + '\'' +
                ", vtmHttpsAddress='" + vtmHttpsAddress + '\'' +
                ", controlServerAddress='" + controlServerAddress + '\'' +
                ", publicKey=" + publicKey +
                '}';
    }
}
