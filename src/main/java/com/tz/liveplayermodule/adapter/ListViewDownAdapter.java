/*
 * Fills ListView rows with download entries, each showing a numbered title, a formatted duration,
 * a formatted file size and a download state label. Rows are recycled through a ViewHolder stored
 * in the view tag. Each bind reads the ResultBean at that position and uses fallback text when the
 * duration or size info is missing. The state label depends on the entry's type: 0 for not yet
 * downloaded, 1 for in progress with an optional percentage, and 2 for finished.
 */
package com.tz.liveplayermodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tz.liveplayermodule.R;
import com.tz.liveplayermodule.bean.RalationDownloads;
import com.tz.liveplayermodule.util.CommonUtils;

import java.util.List;

public class ListViewDownAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<RalationDownloads.ResultBean> mIntegralList;
    private int mImgWidth;
    private int mImgHeight;

    /**
     * The list is kept by reference, and getCount calls its size directly, so it must not be null.
     */
    public ListViewDownAdapter(Context mContext, List<RalationDownloads.ResultBean> mIntegralList) {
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
        // A null convertView means there is no row to recycle, so item_down is inflated and its
        // four text views are cached in the tag.
        if (convertView==null){
            convertView = mLayoutInflater.inflate(R.layout.item_down, null);
            holder=new ViewHolder();
            holder.play_item_title=convertView.findViewById(R.id.play_item_title);
            holder.play_item_time_text=convertView.findViewById(R.id.play_item_time_text);
            holder.play_item_size_text=convertView.findViewById(R.id.play_item_size_text);
            holder.down_status=convertView.findViewById(R.id.down_status);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        System.out.println("第"+position);
        // Titles are numbered from 1, so position 0 shows "1." followed by the title.
        holder.play_item_title.setText((position+1)+"."+mIntegralList.get(position).getTitle());
        // Duration is a string of seconds that is parsed to int for CommonUtils.secToTime; a
        // non-numeric value makes parseInt throw NumberFormatException, and an empty one shows
        // "0s".
        if(!CommonUtils.isEmpty(mIntegralList.get(position).getDuration())){
            holder.play_item_time_text.setText(CommonUtils.secToTime(Integer.parseInt(mIntegralList.get(position).getDuration())));
        }else {
            holder.play_item_time_text.setText("0s");
        }

        // The size comes from the nested info object and is cast to long for FormetFileSize;
        // without info the row shows "0KB".
        if(mIntegralList.get(position).getInfo()!=null){
            holder.play_item_size_text.setText(CommonUtils.FormetFileSize((long) mIntegralList.get(position).getInfo().getSize()));
        }else {
            holder.play_item_size_text.setText("0KB");
        }
        // Type 0 is shown as "下载", type 1 as "下载中" and type 2 as "下载完成".
        if(mIntegralList.get(position).getType()==0){
            holder.down_status.setText("下载");
        }else if(mIntegralList.get(position).getType()==1){
            ///下载中
            if (CommonUtils.isEmpty(mIntegralList.get(position).getProgress())){
                holder.down_status.setText("下载中" );
            }else {
                holder.down_status.setText("下载中:"+mIntegralList.get(position).getProgress()+"%" );
            }
        }else if(mIntegralList.get(position).getType()==2){
            ///下载完成
            holder.down_status.setText("下载完成" );
        }
        return convertView;
    }

    private class ViewHolder{
        TextView play_item_title,play_item_time_text,play_item_size_text,down_status;
    }

}
