/*
 * Feeds the home banner gallery an endless run of pictures from a fixed list, mapping each gallery
 * position onto the list by remainder. A picture comes from the shared SaveImage cache when it is
 * there; otherwise ImageLoader fetches it over the app's request queue, shows a placeholder
 * meanwhile, and stores the result in that same cache. Each view it builds also reports its list
 * index to the IndexImageListener, so the caller can move its page indicator.
 */
package cn.valmevex.doctor.index.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.utils.FileUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.SaveImage;
import cn.valmevex.doctor.index.entity.AppointImages;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;

import java.util.List;

/**
 * 首页顶部轮播图适配器
 * The banner's timer selects the next position for ever, so the count has no end and each
 * position shows the picture at position % size.
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Kept by reference, so changes the caller makes to this list show on the next getView without
     * any copy.
     */
    private List<AppointImages> images;
    private Context mContext;
    private IndexImageListener listener;
    /**
     * Also handed to imageLoader as its cache, so the direct lookup in getView and the loader's
     * own lookups see the same bitmaps.
     */
    private SaveImage bitmapCache = new SaveImage();
    private ImageLoader imageLoader;

    public ImageAdapter(List<AppointImages> images, Context context, IndexImageListener listener) {
        this.images = images;
        mContext = context;
        this.listener = listener;
        imageLoader = new ImageLoader(RequestUtils.getRequestQueue(context), bitmapCache);
    }

    @Override
    public int getCount() {
        // An empty list gives zero items, which also keeps getItem and getView from taking a
        // remainder by a size of zero.
        return images.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // With 3 pictures, position 7 gives 7 % 3 = 1, the second picture.
        return images.get(position % images.size());
    }

    @Override
    public long getItemId(int position) {
        // The raw position is used rather than the picture index, so repeats of one picture still
        // get distinct ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int index = position % images.size();
        String url = images.get(index).getUrl();
        Bitmap bitmap = bitmapCache.getBitmap(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The save folder is set on the shared cache before the fetch, so a bitmap the loader
            // stores through that cache lands under ads/.
            bitmapCache.imagepath = FileUtils.path + "ads/";
            int be = R.drawable.plugin_camera_no_pictures;
            // The same drawable is used as the placeholder while loading and as the image on
            // error.
            imageLoader.get(url, ImageLoader.getImageListener(imageView, be, be));
        }
        // The gallery builds the view of the picture it is about to show, so its index marks the dot.
        listener.refreshImage(index);
        return imageView;
    }

    public interface IndexImageListener {
        void refreshImage(int position);
    }
}
