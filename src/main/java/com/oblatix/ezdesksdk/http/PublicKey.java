/*
 * Pairs a key string with an int version, as nested in ConferenceInfos.
 */
package com.oblatix.ezdesksdk.http;

public class PublicKey {
    private String key;
    private int version;

    public String getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints the key string in full, inside single quotes.
        return "PublicKey{" +
                "key='" + key + '\'' +
                ", version=" + version +
                '}';
    }
}
