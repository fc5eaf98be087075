/*
 * Directory paths under the external storage root, computed once when this interface is first
 * loaded.
 */
package com.gardenor.location.extra;

import android.os.Environment;

public interface ConstantValues {
	
	public static final String BASE_PATH = Environment.getExternalStorageDirectory()+"/gardenor";
	
	public static final String ICON_PATH = BASE_PATH+"/icon";
	
	public static final String TEMP_PATH = BASE_PATH+"/temp";

}
