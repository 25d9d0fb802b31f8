/*
 * Backs a chat ListView with the message list handed to the constructor, holding that list itself
 * rather than a copy, so its current contents decide the rows on every pass. getView reuses row
 * views and keeps their two text views in a holder stored in each view's tag.
 */
package com.tz.liveplayermodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baijiahulian.livecore.models.imodels.IMessageModel;
import com.tz.liveplayermodule.R;

import java.util.List;

/**
 * Chat rows: the sender's name and the message text, one row per message in the list.
 */
public class ListView1Adapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * The caller's own list; getCount and getView read it on each call, so the row count is
     * whatever its size is at that moment.
     */
    private List<IMessageModel> mMessageList;

    public ListView1Adapter(Context mContext, List<IMessageModel> mMessageList) {
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mMessageList = mMessageList;
    }

    @Override
    public int getCount() {
        return mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when messages are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when ListView offers no recycled view; attachToRoot false lets
        // ListView add the row itself while parent still supplies layout params.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_chat_message, parent, false);
            holder = new ViewHolder();
            holder.chat_name = convertView.findViewById(R.id.chat_name);
            holder.chat_content = convertView.findViewById(R.id.chat_content);
            convertView.setTag(holder);
        } else {
            // A recycled row brings its holder from the tag, so the findViewById lookups run once
            // per row view, not once per bind.
            holder = (ViewHolder) convertView.getTag();
        }
        IMessageModel message = mMessageList.get(position);
        // The sender comes from getFrom(), which must not be null here or binding throws; a
        // full-width colon follows the name.
        holder.chat_name.setText(message.getFrom().getName() + "：");
        holder.chat_content.setText(message.getContent());
        return convertView;
    }

    private class ViewHolder {
        TextView chat_name, chat_content;
    }
}
