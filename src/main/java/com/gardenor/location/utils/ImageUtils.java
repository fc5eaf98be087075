/*
 * Loads avatar bitmaps from file paths. The per-terminal variant reads a saved icon path from
 * SPUtils under userterminalid + "icon". If that path is the default icon of a different gender,
 * it saves and decodes the current gender's default instead. Gender 1 means the boy icon, 2 the
 * girl icon, and anything else the neutral default.
 */
package com.gardenor.location.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardenor.location.extra.GlobalParams;
import com.gardenor.location.extra.SPUtils;

public class ImageUtils
{
	/**
	 * width and height are ignored; the file is decoded at full size, and the result is null if it
	 * can't be decoded.
	 */
	public static Bitmap getImageBitmap(int width, int height, String imagePath)
	{
		return BitmapFactory.decodeFile(imagePath);
	}

	public static Bitmap getImageBitmap(Context context, String userterminalid, int gender)
	{
		String defaultPatn = SPUtils.getString(context, userterminalid + "icon", GlobalParams.defaultIconPath);
		// the stored icon is a default one that no longer matches the gender
		boolean cause = false;
		// && binds tighter than ||, so each clause is one pair; for example, gender 1 with the
		// neutral default saved sets cause.
		if (gender != 0 && GlobalParams.defaultIconPath.equals(defaultPatn) || gender != 1 && GlobalParams.defaultIconPath_boy.equals(defaultPatn) || gender != 2 && GlobalParams.defaultIconPath_girl.equals(defaultPatn))
		{
			cause = true;
		}

		Bitmap result = null;
		if (!cause)
		{
			result = BitmapFactory.decodeFile(defaultPatn);
			// A custom path that fails to decode falls back to the gender default, and the saved
			// path stays as it is.
			if (result == null)
			{
				if (gender == 1)
				{
					result = BitmapFactory.decodeFile(GlobalParams.defaultIconPath_boy);
				} else if (gender == 2)
				{
					result = BitmapFactory.decodeFile(GlobalParams.defaultIconPath_girl);
				} else
				{
					result = BitmapFactory.decodeFile(GlobalParams.defaultIconPath);
				}
			}
		} else
		{
			if (gender == 1)
			{
				SPUtils.saveString(context, userterminalid + "icon", GlobalParams.defaultIconPath_boy);
				result = BitmapFactory.decodeFile(GlobalParams.defaultIconPath_boy);
			} else if (gender == 2)
			{
				SPUtils.saveString(context, userterminalid + "icon", GlobalParams.defaultIconPath_girl);
				result = BitmapFactory.decodeFile(GlobalParams.defaultIconPath_girl);
			} else
			{
				SPUtils.saveString(context, userterminalid + "icon", GlobalParams.defaultIconPath);
				result = BitmapFactory.decodeFile(GlobalParams.defaultIconPath);
			}
		}

		return result;
	}
}
