package com.oblatix.ezdesksdk.bean;

public class VtmParam {
    public String vtmIp;
    public int vtmPort;
    public String pairId;
    public String publicKey;
    public int keyVersion;

    /**
     * Lists every field; a null string prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "VtmParam{" +
                "vtmIp='" + vtmIp + '\'' +
                ", vtmPort=" + vtmPort +
                ", pairId='" + pairId + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", keyVersion=" + keyVersion +
                '}';
    }
}
