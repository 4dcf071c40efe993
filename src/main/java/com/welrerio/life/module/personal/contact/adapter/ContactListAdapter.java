/*
 * Feeds a ListView with ContactInfo rows, sharing one row layout with the collection list. The
 * constructor keeps the caller's list reference and an image loader, and derives an inflater from
 * the context. getCount and getItem report zero rows and no item for a null list. getView reuses a
 * recycled row through its tagged ViewHolder, or inflates one and tags it. It then writes the
 * contact's name, type, limit and time into the text views and has the loader place the contact's
 * image in the icon.
 */
package com.welrerio.life.module.personal.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.module.personal.contact.entity.ContactInfo;
import com.welrerio.life.module.utils.xutil.BitmapUtils;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    /**
     * Same list object the activity indexes in onItemClick, so row positions and list indices
     * agree.
     */
    private List<ContactInfo> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The activity creates this loader for each load; getView resets its round setting before
     * every display.
     */
    private BitmapUtils bu;

    public ContactListAdapter(Context ctx, List<ContactInfo> data,
                              BitmapUtils bu) {
        this.context = ctx;
        this.list = data;
        this.bu = bu;
        // The inflater is taken from the context once rather than on every getView call.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; it carries no identity from the contact data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No view to recycle, so one is inflated and its five child views are looked up once and
        // kept in a holder set as the row's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // The null parent means the layout root's params are not resolved against the
            // ListView.
            convertView = inflater.inflate(
                    R.layout.list_item_collect_or_contact, null);
            holder.img_collectOrContact_listItem_serverHeadIcon = (ImageView) convertView
                    .findViewById(R.id.img_collectOrContact_listItem_serverHeadIcon);
            holder.txt_collectOrContact_listItem_serverName = (TextView) convertView
                    .findViewById(R.id.txt_collectOrContact_listItem_serverName);
            holder.txt_collectOrContact_listItem_serverTtype = (TextView) convertView
                    .findViewById(R.id.txt_collectOrContact_listItem_serverTtype);
            holder.txt_collectOrContact_listItem_serverLimit = (TextView) convertView
                    .findViewById(R.id.txt_collectOrContact_listItem_serverLimit);
            holder.txt_collectOrContact_listItem_time = (TextView) convertView
                    .findViewById(R.id.txt_collectOrContact_listItem_time);
            convertView.setTag(holder);
        } else {
            // A recycled row yields its cached holder; all four texts and the icon are rewritten
            // below, so no old contact's data survives reuse.
            holder = (ViewHolder) convertView.getTag();
        }

        ContactInfo contactInfoItem = list.get(position);

        holder.txt_collectOrContact_listItem_serverName.setText(contactInfoItem
                .getName());
        holder.txt_collectOrContact_listItem_serverTtype.setText(contactInfoItem
                .getType());
        holder.txt_collectOrContact_listItem_serverLimit.setText(contactInfoItem
                .getLimit());
        holder.txt_collectOrContact_listItem_time.setText(contactInfoItem.getTime());

        // The round setting is held by the loader, not the row, so it is set before each image
        // request.
        bu.setBitmapRound(false);

        // getIc gives the image source that the loader fetches into the icon view.
        bu.display(holder.img_collectOrContact_listItem_serverHeadIcon,
                contactInfoItem.getIc());

        return convertView;
    }

    /**
     * Holds one row's icon and four text views between getView calls, reached through the row's
     * tag.
     */
    class ViewHolder {
        ImageView img_collectOrContact_listItem_serverHeadIcon;
        TextView txt_collectOrContact_listItem_serverName,
                txt_collectOrContact_listItem_serverTtype,
                txt_collectOrContact_listItem_serverLimit,
                txt_collectOrContact_listItem_time;

    }
}
