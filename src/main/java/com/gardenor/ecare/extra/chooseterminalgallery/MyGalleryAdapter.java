package com.gardenor.ecare.extra.chooseterminalgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.gardenor.icare.old.R;
import com.gardenor.location.extra.GlobalParams;

import java.util.List;

/**
 * 侧滑菜单相册的适配器：每项是一张头像，按图片路径解码。
 */
public class MyGalleryAdapter extends BaseAdapter {

	private List<String> images;
	private Context context;

	public MyGalleryAdapter(List<String> images, Context context) {
		this.images = images;
		this.context = context;
	}

	public void changeImages(List<String> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			int size = (int) (GlobalParams.widowHeight * 0.12f);
			iv.setLayoutParams(new Gallery.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		Bitmap bitmap = BitmapFactory.decodeFile(images.get(position));
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(R.drawable.gardenor_location_icon_person_head);
		}
		return iv;
	}
}
