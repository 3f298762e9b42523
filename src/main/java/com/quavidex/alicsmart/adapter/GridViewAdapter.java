/*
 * Backs a grid of category tiles built from AliData items, each with an image, a title and a
 * playing badge. Items are added one at a time with addItem or removed all at once with clear,
 * both under a lock on the GridViewAdapter class object; the caller then notifies the grid.
 * getView creates or reuses a ViewHolder and hands the filling to updateItemView, which a caller
 * can also invoke on an existing tile to refresh it in place. Image loads are skipped when a
 * recycled tile already shows the same item.
 */
package com.quavidex.alicsmart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.bean.AliData;
import com.quavidex.alicsmart.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * gridview适配器
 */
public class GridViewAdapter extends BaseAdapter {
    private static final String TAG = GridViewAdapter.class.getSimpleName();


    private Context mContext;
    private List<AliData> mItems;


    public GridViewAdapter(Context context) {
        mItems = new ArrayList<>();
        this.mContext = context;
    }

    public void addItem(AliData data) {
        // The lock is the class object, so every instance shares this one lock.
        synchronized (GridViewAdapter.class) {
            mItems.add(data);
        }
    }

    public void clear() {
        synchronized (GridViewAdapter.class) {
            mItems.clear();
        }
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {

        // Bounds check: with three items, positions 0 to 2 return an item, while 3 or -1 return
        // null.
        if (position >= 0 && position <= mItems.size() - 1) {
            return mItems.get(position);
        }
        return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gview_category, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_item);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_playstatus);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null) {
            updateItemView(convertView, position);
        }

        return convertView;
    }

    /**
     * The view must carry a ViewHolder tag as set by getView, and position must lie within the
     * list, or get throws IndexOutOfBoundsException.
     */
    public void updateItemView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // A positive imgId selects a bundled drawable; zero or less falls through to loading
        // getImageUrl.
        if (mItems.get(position).getImgId() > 0) {
            // A load still pending for the item this holder showed before would overwrite it.
            Glide.clear(holder.iv);
            holder.iv.setImageResource(mItems.get(position).getImgId());
        } else {
            // holder.itemId remembers which item the tile last showed and is null on a fresh
            // holder, so the first bind always loads. Rebinding the same item skips Glide and
            // avoids a placeholder flash. getItemId must not return null here.
            if (!mItems.get(position).getItemId().equals(holder.itemId)) {
                Glide.with(mContext)
                        .load(mItems.get(position).getImageUrl())
                        .error(R.drawable.album_default)
                        .placeholder(R.drawable.album_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(AppUtil.Dp2Px(100f), AppUtil.Dp2Px(100f))
                        .into(holder.iv);
            }

        }

        // Visibility is set in both branches because a recycled tile may still carry the badge
        // state of its previous item.
        if (mItems.get(position).getPlaying()) {
            holder.tv_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status.setVisibility(View.INVISIBLE);
        }

        holder.tv.setText(mItems.get(position).getTitle());
        // Recorded after the image decision above, which compared against the previous value.
        holder.itemId = mItems.get(position).getItemId();
    }

    class ViewHolder {
        ImageView iv;
        TextView tv;
        TextView tv_status;
        String itemId;
    }


    private void logShow(String text) {
        Log.e(TAG, text);
    }

}
