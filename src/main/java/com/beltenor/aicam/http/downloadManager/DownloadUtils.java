package com.beltenor.aicam.http.downloadManager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DownloadUtils {

	/**
	 * 使用universal-imageloader缓存图片
	 * @param url
	 * @param imageView
	 * @param defResid
	 */
	public  static void loadImage(final String url, final ImageView imageView, int defResid){
		// Returns before touching the view, so the view keeps whatever it showed.
		if(TextUtils.isEmpty(url)||imageView==null)return ;
			ImageLoader.getInstance().displayImage(url,
					imageView, initDisplayOptions(defResid));

	}

	/**
	 * Loads images at full size with no scaling, in ARGB_8888, showing resId while loading and on
	 * failure. They are cached in memory and on disk and rotated per EXIF orientation.
	 */
	private static DisplayImageOptions initDisplayOptions(int resId){
		return new DisplayImageOptions.Builder()
			.showImageOnLoading(resId)
			.showImageOnFail(resId)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.cacheInMemory(true)
			.cacheOnDisk(true)//默认为false，
			.considerExifParams(true)
					.build();
	}
}
