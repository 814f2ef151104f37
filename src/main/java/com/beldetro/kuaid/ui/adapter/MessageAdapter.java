/*
 * Lists UserMessageInfo notifications as rows with an icon, title, body and creation date. The
 * icon depends on whether the type is "INFO", and the text colours depend on the read flag. Data
 * arrives only through notifyAdapterDataSetChanged, which either replaces or extends the list
 * before asking attached views to redraw.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.UserMessageInfo;
import com.beldetro.kuaid.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private List<UserMessageInfo> list = new ArrayList<>();
    private Context mContext;

    public MessageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.message_item,null);
            holder.noti_logo = (ImageView)convertView.findViewById(R.id.noti_logo);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.msg_date = (TextView)convertView.findViewById(R.id.msg_date);
            holder.contenttv = (TextView)convertView.findViewById(R.id.text_content);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }
        UserMessageInfo userMessageInfo = list.get(position);

        // equals is called on the constant, so a null type picks the other icon instead of
        // throwing.
        if ("INFO".equals(userMessageInfo.getType())){
            holder.noti_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.project));
        }else {
            holder.noti_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.msg_logo));
        }

        // Only isread 0 gets the stronger unread colours; every other value, not just 1, turns all
        // three texts light grey.
        if (userMessageInfo.getIsread() == 0 ) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.default_text_two));
            holder.msg_date.setTextColor(mContext.getResources().getColor(R.color.msg_detail));
            holder.contenttv.setTextColor(mContext.getResources().getColor(R.color.msg_detail));

        } else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.grey_light));
            holder.msg_date.setTextColor(mContext.getResources().getColor(R.color.grey_light));
            holder.contenttv.setTextColor(mContext.getResources().getColor(R.color.grey_light));

        }

        holder.title.setText(userMessageInfo.getTitle());
        holder.contenttv.setText(userMessageInfo.getBody());
        // A new formatter is built for each row and handed to TimeUtils.getTime with the creation
        // date.
        holder.msg_date.setText(TimeUtils.getTime(userMessageInfo.getCreateDate(), new SimpleDateFormat("MM-dd")));

        return convertView;
    }

    class ViewHolder{
        ImageView noti_logo;
        TextView title;
        TextView msg_date;
        TextView contenttv;
    }
    /**
     * With isClearData false, messageList is appended after the rows already shown.
     */
    public void notifyAdapterDataSetChanged(boolean isClearData,List<UserMessageInfo> messageList){
        if(isClearData){
            list.clear();
        }
        list.addAll(messageList);
        notifyDataSetChanged();
    }
}
