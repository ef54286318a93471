/*
 * Binds a list of Doctor objects into rows that are reused through a ViewHolder kept in the view's
 * tag. For each row it picks a gender placeholder and loads the avatar from the local cache
 * folder, SaveImage's memory cache or the network through ImageLoader. It then sets the name and
 * first hospital, rebuilds the star row with initStar and shows the star count as text. All rows
 * share one SaveImage and its imagepath, and each network load sets that path just before
 * starting.
 */
package cn.valmevex.doctor.index.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.utils.CommonUtils;
import cn.valmevex.doctor.base.utils.FileUtils;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;
import cn.valmevex.doctor.base.utils.SaveImage;
import cn.valmevex.doctor.orders.entity.Doctor;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Doctor rows (avatar, name, first hospital, stars, comment count), shared by
 * SearchDoctorListActivity and OrderFragment. The list is kept by reference.
 */
public class DoctorListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Doctor> doctlist;
    private List<View> viewList = new ArrayList<View>();

    public DoctorListAdapter(Context context, ArrayList<Doctor> doctlist) {
      this.mContext = context;
      this.doctlist = doctlist;
    }

    private class ViewHolder {
      ImageView avatar;
      TextView doctorName;
      TextView hospitalName;
      LinearLayout starNum;
      TextView comment_num_tv;
      TextView distance_tv;
    }

    /**
     * Shared by all rows, so a doctor whose gender is null or neither "true" nor "false" gets the
     * placeholder left by the previous row.
     */
    private int bitmap = R.drawable.head_women;
    /**
     * Scratch fields overwritten for every row with an avatar; they carry nothing from one call to
     * the next.
     */
    private String pathname;
    private String path;
    /**
     * One memory cache for all rows, so an image stored once can be shown from memory in later
     * rows.
     */
    private SaveImage bitmapCache = new SaveImage();
    @Override
    public int getCount() {
      return doctlist.size();
    }

    @Override
    public Object getItem(int i) {
      return doctlist.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
      ViewHolder holder;
      // A recycled row already has its holder, so only new rows inflate the layout and look up
      // views.
      if (convertView != null) {
        holder = (ViewHolder) convertView.getTag();
      } else {
        convertView = View.inflate(mContext, R.layout.item_doctor_list, null);
        holder = new ViewHolder();
        holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar_iv);// 头像
        holder.doctorName = (TextView) convertView.findViewById(R.id.user_name_tv);
        holder.hospitalName = (TextView) convertView.findViewById(R.id.hospital_name_tv);
        holder.starNum = (LinearLayout) convertView.findViewById(R.id.star_layout);
        holder.comment_num_tv = (TextView) convertView.findViewById(R.id.comment_num_tv);
        holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
        convertView.setTag(holder);
      }
      // Gender is a string: "true" picks the men's placeholder and "false" the women's.
      if (doctlist.get(position).getGender() != null) {
        if (doctlist.get(position).getGender().equals("true")) {
          bitmap = R.drawable.head_men;
        } else if (doctlist.get(position).getGender().equals("false")) {
          bitmap = R.drawable.head_women;
        }
      }
      // TextUtils.isEmpty also covers null, so only non-empty avatars reach the file and network
      // lookups.
      if (doctlist.get(position).getAvatar() != null && !TextUtils.isEmpty(doctlist.get(position).getAvatar())) {
        pathname = doctlist.get(position).getAvatar();
        try {
          // Keeps the file name after the last '/' without its extension, URL-encoded. For
          // example, "a/b/my photo.png" becomes "doctor/my+photo.jpg".
          pathname = "doctor/" + URLEncoder.encode(pathname.substring(pathname.lastIndexOf("/") + 1)
            .replaceFirst("\\.[^.]*$", ""), "UTF-8") + ".jpg";
        } catch (UnsupportedEncodingException e) {
          // If encoding fails, pathname keeps the raw avatar value, and the URL is built from that
          // value.
          e.printStackTrace();
        }
        // The local copy is looked up by the raw avatar value, not the encoded name.
        path = FileUtils.path + doctlist.get(position).getAvatar();
        File fi = new File(path);
        // Lookup order: local file, then the in-memory cache, then a network load.
        if (fi.exists()) {
          // Decoded at full size, unlike CaseDetailAdapter, which decodes at a reduced size.
          holder.avatar.setImageBitmap(BitmapFactory.decodeFile(fi.getPath()));
        } else {
          // The CDN host comes from preferences and falls back to the given default host.
          String url = "http://www." + PrefUtils.getQiNiuCDN(mContext, "qiniu", "qiniu_key", "7xikx2.com2.z0.glb.qiniucdn.com") + "/" + pathname;
          if (bitmapCache.getBitmap(url) != null) {
            holder.avatar.setImageBitmap(bitmapCache.getBitmap(url));
          } else {
            // The directory part of the local path, with its trailing '/', e.g. ".../x/y.png"
            // gives ".../x/".
            bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
            // A new ImageLoader is made per row, all on the shared request queue from
            // RequestUtils.
            ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(mContext), bitmapCache);
            // The gender placeholder is shown both while loading and on error.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.avatar, bitmap, bitmap);
            imageLoader.get(url, listener);
          }
        }
      } else {
        // With no avatar, only the gender placeholder is shown.
        holder.avatar.setImageResource(bitmap);
      }
      holder.doctorName.setText(doctlist.get(position).getName());
      Log.v("DOC:", doctlist.get(position).getHospitals()+":"+position);
      // Only the first hospital is shown, so every doctor needs at least one hospital in the list.
      holder.hospitalName.setText(doctlist.get(position).getHospitals().get(0).getName());
      // The rating string must parse as a float and is truncated toward zero, so "4.7" shows 4
      // stars; no rating shows none.
      int starNum = TextUtils.isEmpty(doctlist.get(position).getStar()) ? 0 : (int) Float.parseFloat(doctlist.get(position).getStar());
      initStar(holder.starNum, starNum);
      // If getStarCount returned an int, setText would treat it as a string resource id, so the
      // value has to stay text.
      holder.comment_num_tv.setText(doctlist.get(position).getStarCount());
      // The distance is fixed text, the same for every row.
      holder.distance_tv.setText(" 15km");
      return convertView;
    }

    /**
     * Rebuilds the row's stars from scratch because recycled rows still hold the previous ones. It
     * draws starNum filled and 5 - starNum empty stars, five in total for 0..5.
     */
    private void initStar(LinearLayout starLayout, int starNum) {
      starLayout.removeAllViews();
      // 已评价星星
      for (int i = 0; i < starNum; i++) {
        // Each filled star is a 9dp square view with the room_select drawable as its background.
        View view = new View(mContext);
        view.setBackgroundResource(R.drawable.room_select);
        // dip2px turns 9dp into pixels; for example, density 3.0 gives 27.5 rounded down to 27.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(mContext, 9.0F),
            CommonUtils.dip2px(mContext, 9.0F));
        view.setLayoutParams(layoutParams);
        // The margins are raw pixels, not dp. They still apply because the same params object was
        // already set on the view.
        layoutParams.setMargins(5, 0, 5, 0);
        starLayout.addView(view);
        viewList.add(view);
      }
      // 未评价星星
      for (int i = 0; i < 5 - starNum; i++) {
        View view = new View(mContext);
        view.setBackgroundResource(R.drawable.room_unselect);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(mContext, 9.0F),
            CommonUtils.dip2px(mContext, 9.0F));
        view.setLayoutParams(layoutParams);
        // The same raw-pixel margins as the filled stars, again set after the params are attached.
        layoutParams.setMargins(5, 0, 5, 0);
        starLayout.addView(view);
        viewList.add(view);
      }
    }
}
