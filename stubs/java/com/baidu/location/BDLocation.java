// Stand-in for the Baidu location SDK, written for this project: one fix of the phone, in
// degrees, with its time as "yyyy-MM-dd HH:mm:ss" and the kind of fix (GPS or network).
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;

	double latitude;
	double longitude;
	String time;
	int locType;
	String city;
	String addrStr;

	BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	/** Null when no address was asked for or the device's geocoder knows none. */
	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(time);
		dest.writeInt(locType);
		dest.writeString(city);
		dest.writeString(addrStr);
	}

	public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {

		@Override
		public BDLocation createFromParcel(Parcel source) {
			BDLocation location = new BDLocation();
			location.latitude = source.readDouble();
			location.longitude = source.readDouble();
			location.time = source.readString();
			location.locType = source.readInt();
			location.city = source.readString();
			location.addrStr = source.readString();
			return location;
		}

		@Override
		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};
}
