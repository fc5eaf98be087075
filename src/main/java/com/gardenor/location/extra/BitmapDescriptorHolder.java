/*
 * Lazily builds and caches one BitmapDescriptor per marker image (start, end, violet, blue and
 * track), each loaded from a drawable looked up by name through ResourceUtils. Every getter checks
 * its own static field, creates the descriptor on the first call and returns that same instance
 * afterwards, so the Context matters only on the first call per image.
 */
package com.gardenor.location.extra;

import android.content.Context;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.gardenor.location.utils.ResourceUtils;

public class BitmapDescriptorHolder {

    /**
     * Static caches shared by the whole process; each stays null until its getter first runs, and
     * nothing in this class clears them.
     */
    private static BitmapDescriptor start_point;
    private static BitmapDescriptor end_point;
    private static BitmapDescriptor violet_point;
    private static BitmapDescriptor blue_point;
    private static BitmapDescriptor track_image;

    public static BitmapDescriptor getStart_point(Context context) {
        if (start_point == null) {
            // The drawable id is resolved from its name at run time, so a renamed or missing
            // resource fails only when this line runs, not at compile time.
            start_point = BitmapDescriptorFactory.fromResource(ResourceUtils.getDrawableId(context,
                    "gardenor_location_start_point"));
        }
        return start_point;
    }

    public static BitmapDescriptor getEnd_point(Context context) {
        if (end_point == null) {
            end_point = BitmapDescriptorFactory.fromResource(ResourceUtils.getDrawableId(context,
                    "gardenor_location_end_point"));
        }
        return end_point;
    }

    public static BitmapDescriptor getViolet_point(Context context) {
        if (violet_point == null) {
            violet_point = BitmapDescriptorFactory.fromResource(ResourceUtils.getDrawableId(context,
                    "gardenor_location_violet_point"));
        }
        return violet_point;
    }

    public static BitmapDescriptor getBlue_point(Context context) {
        if (blue_point == null) {
            blue_point = BitmapDescriptorFactory.fromResource(ResourceUtils.getDrawableId(context,
                    "gardenor_location_blue_point"));
        }
        return blue_point;
    }

    public static BitmapDescriptor getTrack_image(Context context) {
        if (track_image == null) {
            track_image = BitmapDescriptorFactory.fromResource(ResourceUtils.getDrawableId(context,
                    "gardenor_location_track_image"));
        }
        return track_image;
    }

}
