/*
 * Holds one entry of a terminal list: isowner, terminalid, userterminalid and msgCount. It passes
 * between components as a Parcelable. writeToParcel and createFromParcel move all four fields in
 * the same order, so a copy matches the original field for field.
 */
package com.gardenor.location.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalListResult implements Parcelable {
    public int isowner;
    public String terminalid;
    public String userterminalid;
    public int msgCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads by position. Any field added here must be read at the same place
        // there, or later values land in the wrong fields.
        dest.writeInt(isowner);
        dest.writeString(terminalid);
        dest.writeString(userterminalid);
        dest.writeInt(msgCount);
    }

    public static final Parcelable.Creator<TerminalListResult> CREATOR = new Creator<TerminalListResult>() {
        @Override
        public TerminalListResult[] newArray(int size) {
            return new TerminalListResult[size];
        }

        @Override
        public TerminalListResult createFromParcel(Parcel source) {
            TerminalListResult result = new TerminalListResult();
            result.isowner = source.readInt();
            result.terminalid = source.readString();
            result.userterminalid = source.readString();
            result.msgCount = source.readInt();
            return result;
        }
    };

}
