/*
 * Payload of ConferenceResponse: a long client id, a custom id string, an ext string and the
 * nested ConferenceInfos. It holds values only, through getters and setters, with toString
 * printing the nested conference details as well.
 */
package com.oblatix.ezdesksdk.http;

public class VtmData {
    private String ext;
    private long clientId;
    /**
     * Null until set, so getConferenceInfos can return null.
     */
    private ConferenceInfos conferenceInfos;
    private String customId;

    public long getClientId() {
        return clientId;
    }


    public ConferenceInfos getConferenceInfos() {
        return conferenceInfos;
    }

    public String getCustomId() {
        return customId;
    }

    public String getExt() {
        return ext;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setConferenceInfos(ConferenceInfos conferenceInfos) {
        this.conferenceInfos = conferenceInfos;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // The label printed is "Data", not the class name, and conferenceInfos is expanded through
        // its own toString.
        return "Data{" +
                "ext='" + ext + '\'' +
                ", clientId=" + clientId +
                ", conferenceInfos=" + conferenceInfos +
                ", customId='" + customId + '\'' +
                '}';
    }
}
