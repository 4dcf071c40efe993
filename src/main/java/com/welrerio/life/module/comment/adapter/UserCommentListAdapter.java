/*
 * Binds a list of ServerComment records to list rows. Each row shows the commenter name, the time
 * up to its first space, the content, and a star image chosen from the numeric star value in
 * half-star steps. Rows are recycled through convertView, with a ViewHolder kept in the view tag.
 * The adapter keeps the caller's list reference rather than copying it, so every call reads the
 * list's current contents.
 */
package com.welrerio.life.module.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.module.comment.entity.ServerComment;

import java.util.List;

public class UserCommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<ServerComment> list;

	public UserCommentListAdapter(Context ctx, List<ServerComment> data) {
		this.context = ctx;
		this.list = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget asks for no rows and getView never runs
		// against a null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the row id, so an id follows the position, not the comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row can be recycled, so a new one is inflated and its child
		// views are cached once in a ViewHolder tag. Otherwise the recycled row's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_comment, null);
			holder.img_comment_listitem_star = (ImageView) convertView
					.findViewById(R.id.img_comment_listitem_star);
			holder.txt_comment_listitem_name = (TextView) convertView
					.findViewById(R.id.txt_comment_listitem_name);
			holder.txt_comment_listitem_content = (TextView) convertView
					.findViewById(R.id.txt_comment_listitem_content);
			holder.txt_comment_time = (TextView) convertView
					.findViewById(R.id.txt_comment_time);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ServerComment comItem = list.get(position);
		holder.txt_comment_listitem_name.setText(comItem.getName());
		// Only the text before the first space is shown: "a b" displays "a", and a time with no
		// space is shown whole.
		String[] time = comItem.getTime().split(" ");
		holder.txt_comment_time.setText(time[0]);
		holder.txt_comment_listitem_content.setText(comItem.getContent());

		// 设置评论星
		double star = Double.parseDouble(comItem.getStar());
		// The star text must parse as a number, or Double.parseDouble throws. Example: 2.3 fails
		// every test up to 2.0 and lands on star_ic_25. Anything above 4.5 gets star_ic_50. A
		// negative value skips this first test and matches star <= 1.0, giving star_ic_10.
		if ((star >= 0) && (star <= 0.5)) {
			holder.img_comment_listitem_star
					.setImageResource(R.drawable.star_ic_05);
		} else if (star <= 1.0) {
			holder.img_comment_listitem_star
					.setImageResource(R.drawable.star_ic_10);
		} else if (star <= 1.5) {
			holder.img_comment_listitem_star
					.setImageResource(R.drawable.star_ic_15);
		} else if (star <= 2.0) {
			holder.img_comment_listitem_star
					.setImageResource(R.drawable.star_ic_20);
		} else if (star <= 2.5) {
			holder.img_comment_listitem_star
					.setImageResource(R.drawable.star_ic_25);
		} else if (star <= 3.0) {
			holder.img_comment_listitem_star
					.setImageResource(R.drawable.star_ic_30);
		} else if (star <= 3.5) {
			holder.img_comment_listitem_star
					.setImageResource(R.drawable.star_ic_35);
		} else if (star <= 4.0) {
			holder.img_comment_listitem_star
					.setImageResource(R.drawable.star_ic_40);
		} else if (star <= 4.5) {
			holder.img_comment_listitem_star
					.setImageResource(R.drawable.star_ic_45);
		} else {
			holder.img_comment_listitem_star
					.setImageResource(R.drawable.star_ic_50);
		}

		return convertView;
	}

	/**
	 * Holds one row's child views, so a recycled row is rebound without repeating findViewById.
	 */
	class ViewHolder {
		ImageView img_comment_listitem_star;
		TextView txt_comment_listitem_name; // 用户昵称
		TextView txt_comment_time; // 评论时间
		TextView txt_comment_listitem_content; // 评论内容
	}
}
