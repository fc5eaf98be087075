/*
 * Holds one silence period and makes it passable through an Android Parcel. writeToParcel and
 * CREATOR must handle the fields in the same sequence, or values land in the wrong fields.
 */
package com.gardenor.ecare.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

public class QuerySilenceResult implements Parcelable{

	public String silenceid;
	public String begintime;
	public String endtime;
	public int    isopen;
    public int   week;
    
    
    @Override
	public int describeContents() {
		// Returning 0 reports no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order written: silenceid, begintime, endtime, isopen, week. createFromParcel reads them
		// back in exactly this order.
		dest.writeString(silenceid);
		dest.writeString(begintime);
		dest.writeString(endtime);
		dest.writeInt(isopen);
		dest.writeInt(week);
	}
    
    public static final Parcelable.Creator<QuerySilenceResult> CREATOR = new Parcelable.Creator<QuerySilenceResult>()
    {
        @Override
        public QuerySilenceResult createFromParcel(Parcel source)
        {
        	// Builds a fresh instance and fills each field from the parcel. Strings come first,
        	// then the two ints, matching writeToParcel.
        	QuerySilenceResult silenceResult = new QuerySilenceResult();
        	silenceResult.silenceid = source.readString();
        	silenceResult.begintime = source.readString();
        	silenceResult.endtime = source.readString();
        	silenceResult.isopen = source.readInt();
            silenceResult.week = source.readInt();
            return silenceResult;
        }

        @Override
        public QuerySilenceResult[] newArray(int size)
        {
            return null;
        }
    };
}
