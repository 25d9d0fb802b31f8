/*
 * Shows a list of image strings as rounded thumbnails in a ListView, one row per string. getView
 * reuses recycled rows through a ViewHolder kept in the view tag. It then asks Glide to load the
 * string at that position into the row's image view.
 */
package com.tz.liveplayermodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.resource.bitmap.RoundedCorners;
import com.baijiayun.glide.request.RequestOptions;
import com.tz.liveplayermodule.R;

import java.util.List;

public class ListView3Adapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<String> mIntegralList;
    private int mImgWidth;
    private int mImgHeight;

    /**
     * Keeps the caller's list by reference, so getCount and getView always read its current
     * contents.
     */
    public ListView3Adapter(Context mContext, List<String> mIntegralList) {
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mIntegralList=mIntegralList;
    }

    @Override
    public int getCount() {

        return mIntegralList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so item_listview3 is inflated and its
        // image view is cached in the tag; reused rows skip findViewById.
        if (convertView==null){
            convertView = mLayoutInflater.inflate(R.layout.item_listview3, null);
            holder=new ViewHolder();
            holder.ppt_img=convertView.findViewById(R.id.ppt_img);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Every bind starts a new load with 6-pixel rounded corners and a 300x300 target size.
        RequestOptions options= RequestOptions.bitmapTransform(new RoundedCorners(6)).override(300,300);
        Glide.with(mContext).load(mIntegralList.get(position)).apply(options).into(holder.ppt_img);

        return convertView;
    }

    private class ViewHolder{
        ImageView ppt_img;
    }

}
