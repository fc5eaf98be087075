/*
 * Holds one location fix for a terminal: coordinates in several integer forms, status and time
 * fields, and a LatLng for map drawing. It travels between components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel move the same twenty fields in one shared order.
 * latlng is not written, so an unparcelled copy has it null. Identity in equals and hashCode rests
 * on terminalid alone.
 */
package com.gardenor.location.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class LocationResult implements Parcelable {
    /**
     * Not parcelled, so a copy built by CREATOR has latlng null until it is set again.
     */
    public LatLng latlng;
    public int baidulat;
    public int baidulng;
    public int battery;
    public String curdatetime;
    public String datetime;
    public int direction;
    public int movetype;
    public int origilat;
    public int origilng;
    public int positionmethod;
    public int positiontype;
    public int posupdate;
    public int satellitecount;
    public float speed;
    public int status;
    public String terminalid;
    public String address;
    public int accuracy;

    public int googlelat;
    public int googlelng;

    /**
     * Equality looks only at terminalid, so two fixes from the same terminal are equal whatever
     * their time or position; hashCode follows it. this.terminalid must be non-null, and any
     * argument that is not a LocationResult, null included, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LocationResult) {
            return this.terminalid.equals(((LocationResult) o).terminalid);
        }

        return false;
    }

    /**
     * Hashes terminalid so that it agrees with equals; a HashSet of results therefore keeps at
     * most one fix per terminal.
     */
    @Override
    public int hashCode() {
        return terminalid.hashCode();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format: createFromParcel reads fields back by position.
        // Adding, removing or reordering a field here needs the same change there, or every later
        // field is read from the wrong slot.
        dest.writeInt(baidulat);
        dest.writeInt(baidulng);
        dest.writeInt(battery);
        dest.writeString(curdatetime);
        dest.writeString(datetime);
        dest.writeInt(direction);
        dest.writeInt(movetype);
        dest.writeInt(origilat);
        dest.writeInt(origilng);
        dest.writeInt(positionmethod);
        dest.writeInt(positiontype);
        dest.writeInt(posupdate);
        dest.writeInt(satellitecount);
        dest.writeFloat(speed);
        dest.writeInt(status);
        dest.writeString(terminalid);
        dest.writeString(address);
        dest.writeInt(accuracy);
        dest.writeInt(googlelat);
        dest.writeInt(googlelng);
    }

    public static final Parcelable.Creator<LocationResult> CREATOR = new Creator<LocationResult>() {
        @Override
        public LocationResult[] newArray(int size) {
            return new LocationResult[size];
        }

        @Override
        public LocationResult createFromParcel(Parcel source) {
            // Starts from a default instance, so latlng, which is never read, stays null.
            LocationResult result = new LocationResult();
            // Each read must match the type and position of its write in writeToParcel, e.g. speed
            // is the fourteenth value and the only float.
            result.baidulat = source.readInt();
            result.baidulng = source.readInt();
            result.battery = source.readInt();
            result.curdatetime = source.readString();
            result.datetime = source.readString();
            result.direction = source.readInt();
            result.movetype = source.readInt();
            result.origilat = source.readInt();
            result.origilng = source.readInt();
            result.positionmethod = source.readInt();
            result.positiontype = source.readInt();
            result.posupdate = source.readInt();
            result.satellitecount = source.readInt();
            result.speed = source.readFloat();
            result.status = source.readInt();
            result.terminalid = source.readString();
            result.address = source.readString();
            result.accuracy = source.readInt();
            result.googlelat = source.readInt();
            result.googlelng = source.readInt();
            return result;
        }
    };
}
