/*
 * Drives a two-level RecyclerView list in which each DataTree supplies a group title string and a
 * list of PlayBackListBean sub items. The overridden SecondaryListAdapter hooks create and bind
 * the group and sub holders. setData hands the tree to the base class through notifyNewData. Group
 * rows show an arrow chosen by isExpanded, and clicks are forwarded to the listeners registered
 * through setOnGroupClickListener and setOnItemClickListener.
 */
package com.tz.liveplayermodule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tz.liveplayermodule.R;
import com.tz.liveplayermodule.bean.PlayBackListBean;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends SecondaryListAdapter<RecyclerAdapter.GroupItemViewHolder, RecyclerAdapter.SubItemViewHolder> {
    private Context context;
    private OnGroupClickListener onGroupClickListener;
    private OnItemClickListener  onItemClickListener;
    /**
     * Starts empty and is replaced by setData. The bind methods index into it by group and sub
     * index, casting group items to String and sub items to PlayBackListBean.
     */
    private List<DataTree> dts = new ArrayList<>();//数据集
    public RecyclerAdapter(Context context){
        this.context =context;
    }
    /**
     * Takes a raw List whose elements must be DataTree. The same list is passed to notifyNewData,
     * so this adapter and the base class read one shared list.
     */
    public void setData(List data){
        dts = data;
        notifyNewData(dts);
    }
    @Override
    public RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parentGroup) {
        // Passing false for attachToRoot lets RecyclerView add the view itself, while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(parentGroup.getContext()).inflate(R.layout.item_play_title, parentGroup,false);
        return new GroupItemViewHolder(view);
    }
    @Override
    public RecyclerView.ViewHolder subItemViewHolder(ViewGroup parentGroup) {
        View view = LayoutInflater.from(parentGroup.getContext()).inflate(R.layout.item_play_item, parentGroup,false);
        return new SubItemViewHolder(view);
    }
    @Override
    public void onGroupItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex) {
        String group = (String) dts.get(groupItemIndex).getGroupItem();
        ((GroupItemViewHolder)  holder).itemPlayTitleText.setText(group);
        ((GroupItemViewHolder)  holder).itemPlayTitleImg.setImageResource(isExpanded(groupItemIndex) ? R.mipmap.group_down : R.mipmap.group_up);
    }
    @Override
    public void onSubItemBindViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, int subItemIndex) {
        PlayBackListBean sub = (PlayBackListBean) dts.get(groupItemIndex).getSubItems().get(subItemIndex);
        SubItemViewHolder subHolder =(SubItemViewHolder) holder;
        subHolder.playItemTitle.setText(sub.getTitle());
        // Type 0 is a live session, shown as start-end plus a suffix from is_live 1 to 4. For
        // example, is_live 3 gives "时长：start-end  (正在直播)", and any other is_live value leaves the
        // suffix empty.
        if(sub.getType()==0){
            String liveState ="";
            switch (sub.getIs_live()){
                case 1:
                    liveState = "  (等待直播)";
                    break;
                case 2:
                    liveState= "  (即将直播)";
                    break;
                case 3:
                    liveState = "  (正在直播)";
                    break;
                case 4:
                    liveState = "  (直播结束)";
                    break;
            }
            subHolder.playItemTimeText.setText("时长："+sub.getStart_time()+"-"+sub.getEnd_time()+liveState);
        }else if(sub.getType()==1){
            subHolder.playItemTimeText.setText("时长："+sub.getDuration());
        }else if(sub.getType()==2){
            subHolder.playItemTimeText.setText("时长："+sub.getDuration());
        }else if(sub.getType()==3){
            subHolder.playItemTimeText.setText("时长："+sub.getTime());
        }else if(sub.getType()==4){
            subHolder.playItemTimeText.setText("时长："+sub.getDuration());
        }
    }
    @Override
    public void onGroupItemClick(Boolean isExpand, GroupItemViewHolder holder,int groupItemIndex) {
        // The group listener is called without a null check, so setOnGroupClickListener must be
        // called before any group can be clicked.
        System.out.println("groupItemIndex:"+groupItemIndex);
        onGroupClickListener.onGroupClickListener(groupItemIndex);
        // isExpand comes from the base class: true sets group_down and false sets group_up.
        // notifyDataSetChanged then rebinds all rows so their arrows and contents are redrawn.
        if(isExpand){
            holder.itemPlayTitleImg.setImageResource(R.mipmap.group_down);

        }else{
            holder.itemPlayTitleImg.setImageResource(R.mipmap.group_up);
        }
        notifyDataSetChanged();
    }
    @Override
    public void onSubItemClick(SubItemViewHolder holder,int groupItemIndex, int subItemIndex) {
        // Forwards the group and sub indices unchecked, so setOnItemClickListener must also be
        // called before the first sub item click.
        onItemClickListener.onItemClickListener(groupItemIndex, subItemIndex);
    }
    /**
     * Holds the group row's title text and arrow image, looked up once when the holder is created.
     */
    public static class GroupItemViewHolder extends RecyclerView.ViewHolder {
        TextView itemPlayTitleText;
        ImageView itemPlayTitleImg;
        public GroupItemViewHolder(View v) {
            super(v);
            itemPlayTitleText = v.findViewById(R.id.item_play_title_text);
            itemPlayTitleImg = v.findViewById(R.id.item_play_title_img);
        }
    }

    /**
     * Holds the sub row's title and time text views, looked up once per holder.
     */
    public static class SubItemViewHolder extends RecyclerView.ViewHolder {
        TextView playItemTitle;
        TextView playItemTimeText;
        public SubItemViewHolder(View v) {
            super(v);
            playItemTitle = v.findViewById(R.id.play_item_title);
            playItemTimeText = v.findViewById(R.id.play_item_time_text);
        }
    }

    /**
     * Receives the index of a clicked group row, called before the arrow is updated and the list
     * is refreshed.
     */
    public interface OnGroupClickListener {
        void onGroupClickListener(int groupPosition);
    }

    public void setOnGroupClickListener( OnGroupClickListener listener){
        onGroupClickListener = listener;
    }
    /**
     * Receives the group index and the sub index within that group for a clicked sub row.
     */
    public interface OnItemClickListener {
        void onItemClickListener(int groupPosition,int childPosition );
    }
    public void setOnItemClickListener( OnItemClickListener listener){
        onItemClickListener = listener;
    }

}
