/*
 * Pager adapter that creates one ImageView per picture entry, adds it to the pager and removes it
 * again in destroyItem. A picture missing locally is fetched by ImageLoader through the shared
 * request queue. SaveImage then caches it in memory and writes it into the same folder the local
 * lookup reads, so a later visit finds the file.
 */
package cn.valmevex.doctor.cases.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.utils.FileUtils;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.SaveImage;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 病历图片的翻页适配器：一页一张图片
 * Each entry is a picture name: a local copy under FileUtils.path is shown first, then the cache,
 * then the CDN address that CaseDetailActivity builds from the same entry.
 */
public class CaseDetailAdapter extends PagerAdapter {
	private ArrayList<String> imgUrls;
	private Context mContext;
	private SaveImage bitmapCache = new SaveImage();

	public CaseDetailAdapter(ArrayList<String> imgUrls, Context context) {
		this.imgUrls = imgUrls;
		mContext = context;
	}

	@Override
	public int getCount() {
		return imgUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		int be = R.drawable.plugin_camera_no_pictures;
		String path = FileUtils.path + imgUrls.get(position);
		String url = "http://www." + PrefUtils.getQiNiuCDN(mContext, "qiniu", "qiniu_key",
				"img-cdn.example") + "/" + imgUrls.get(position);
		Bitmap bitmap = bitmapCache.getBitmap(url);
		if (new File(path).exists()) {
			// Local files are decoded at a reduced size to fit 320x480, the same bound the network
			// load requests.
			imageView.setImageBitmap(bitmapCache.smartImage(path, 320, 480));
		} else if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// SaveImage writes the download into this folder, named after the URL's last part, so
			// entry "a/b.jpg" is saved as FileUtils.path + "a/b.jpg", the same file the local
			// check looks for.
			bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
			ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(mContext), bitmapCache);
			imageLoader.get(url, ImageLoader.getImageListener(imageView, be, be), 320, 480);
		}
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
