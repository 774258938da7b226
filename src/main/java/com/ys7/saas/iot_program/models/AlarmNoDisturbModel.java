/*
 * Holds a device serial and two integer flags, filled either from a Gson JsonObject through
 * fromJson or from a Parcel through CREATOR, and written back with writeToParcel so instances can
 * travel in Intents and Bundles. The JSON path updates fields in place and leaves absent keys at
 * their current values, while the Parcel path always reads all three fields in a fixed order.
 */
package com.ys7.saas.iot_program.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

@Keep
public class AlarmNoDisturbModel implements Parcelable {

    @NonNull
    String deviceSerial = "";
    int enable;
    int callingEnable;


    public AlarmNoDisturbModel() {
    }

    /**
     * Fills this instance rather than a new one and returns it, so callers can chain new
     * AlarmNoDisturbModel().fromJson(obj). Keys that are absent keep their previous values, and an
     * "enable" primitive that is neither boolean nor number, such as a string, is ignored.
     */
    public AlarmNoDisturbModel fromJson(JsonObject object) {
        if (object.has("enable")) {
            JsonPrimitive jsonPrimitive = object.get("enable").getAsJsonPrimitive();
            // "enable" may come as a boolean or as a number
            if (jsonPrimitive.isBoolean()) {
                // true becomes 1 and false becomes 0, matching the int form used by the getters
                // and the parcel.
                enable = jsonPrimitive.getAsBoolean() ? 1 : 0;
            } else if (jsonPrimitive.isNumber()) {
                enable = jsonPrimitive.getAsInt();
            }
        }
        if (object.has("deviceSerial")) {
            deviceSerial = object.get("deviceSerial").getAsString();
        }
        if (object.has("callingEnable")) {
            callingEnable = object.get("callingEnable").getAsInt();
        }
        return this;
    }

    public int getCallingEnable() {
        return callingEnable;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getEnable() {
        return enable;
    }

    public void setCallingEnable(int callingEnable) {
        this.callingEnable = callingEnable;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public static final Creator<AlarmNoDisturbModel> CREATOR = new Creator<AlarmNoDisturbModel>() {
        @Override
        public AlarmNoDisturbModel createFromParcel(Parcel in) {
            return new AlarmNoDisturbModel(in);
        }

        @Override
        public AlarmNoDisturbModel[] newArray(int size) {
            return new AlarmNoDisturbModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order string, int, int must match the reads in the Parcel constructor exactly,
        // since Parcel values carry no names.
        dest.writeString(deviceSerial);
        dest.writeInt(enable);
        dest.writeInt(callingEnable);
    }

    protected AlarmNoDisturbModel(Parcel in) {
        deviceSerial = in.readString();
        enable = in.readInt();
        callingEnable = in.readInt();
    }
}
