/*
 * Image cache for ImageLoader. It keeps decoded bitmaps in a byte-bounded LruCache and, when
 * imagepath is set, also writes each stored bitmap to a file so later screens can load it from
 * disk; smartImage decodes such files at a reduced size.
 */
package cn.valmevex.doctor.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存：内存中保存，同时写到 imagepath 目录下
 */
public class SaveImage implements ImageLoader.ImageCache {

	/** Folder that putBitmap writes to; the file is named after the address's last part. */
	public String imagepath;

	/**
	 * Because sizeOf returns bytes, the limit is 8 MiB of bitmap memory, and the least recently
	 * used entries are evicted beyond it.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
		if (imagepath == null) {
			return;
		}
		File dir = new File(imagepath);
		dir.mkdirs();
		try {
			// An existing file of the same name is overwritten, and addresses that share a last
			// path part share one file.
			FileOutputStream out = new FileOutputStream(new File(dir, url.substring(url.lastIndexOf("/") + 1)));
			bitmap.compress(url.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Decodes the file at path, scaled down by powers of two to fit maxWidth x maxHeight. */
	public Bitmap smartImage(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The size is halved while half of either side still reaches its limit; for example, a
		// 1280x1920 file with a 320x480 limit gives sampleSize 4 and decodes at 320x480.
		while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
