/*
 * Holds one point of a terminal's track and carries it between components as a Parcelable.
 * writeToParcel and createFromParcel handle sixteen fields in one shared order. latlng, isFirst,
 * pre, next and rotate are not written. An unparcelled point therefore has latlng, pre and next
 * null, isFirst false and rotate 361.
 */
package com.gardenor.location.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class LocusResult implements Parcelable {
    public LatLng latlng;
    public String address;
    public int accuracy;
    public int baidulat;
    public int baidulng;
    public int battery;
    public String dateTime;
    public int direction;
    public int movetype;
    public int origilat;
    public int origilng;
    public int positionmethod;
    public int positiontype;
    public int satellitecount;
    public float speed;

    public boolean isFirst;
    /**
     * Links to other LocusResult objects; they are not parcelled, so any links are lost across a
     * Parcel copy.
     */
    public LocusResult pre;
    public LocusResult next;
    /**
     * Every new instance starts at 361, including those built by createFromParcel, since rotate is
     * not parcelled.
     */
    public float rotate = 361;
    public int googlelat;
    public int googlelng;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reads in createFromParcel follow this exact order. The order differs from
        // LocationResult: positiontype comes before positionmethod and movetype after speed. So
        // the two parcel formats cannot be read as each other.
        dest.writeString(address);
        dest.writeInt(baidulat);
        dest.writeInt(baidulng);
        dest.writeInt(battery);
        dest.writeString(dateTime);
        dest.writeInt(direction);
        dest.writeInt(origilat);
        dest.writeInt(origilng);
        dest.writeInt(positiontype);
        dest.writeInt(positionmethod);
        dest.writeInt(satellitecount);
        dest.writeFloat(speed);
        dest.writeInt(movetype);
        dest.writeInt(accuracy);
        dest.writeInt(googlelat);
        dest.writeInt(googlelng);
    }

    public static final Parcelable.Creator<LocusResult> CREATOR = new Creator<LocusResult>() {
        @Override
        public LocusResult[] newArray(int size) {
            return new LocusResult[size];
        }

        @Override
        public LocusResult createFromParcel(Parcel source) {
            // A fresh instance gives the unparcelled fields their defaults before the sixteen
            // reads fill the rest.
            LocusResult result = new LocusResult();
            result.address = source.readString();
            result.baidulat = source.readInt();
            result.baidulng = source.readInt();
            result.battery = source.readInt();
            result.dateTime = source.readString();
            result.direction = source.readInt();
            result.origilat = source.readInt();
            result.origilng = source.readInt();
            result.positiontype = source.readInt();
            result.positionmethod = source.readInt();
            result.satellitecount = source.readInt();
            result.speed = source.readFloat();
            result.movetype = source.readInt();
            result.accuracy = source.readInt();
            result.googlelat = source.readInt();
            result.googlelng = source.readInt();
            return result;
        }
    };

}
