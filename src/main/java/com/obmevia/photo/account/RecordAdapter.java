/*
 * Binds AccountRecord rows to list items inflated from the income_item layout, reusing recycled
 * item views through a ViewHolder kept in each view's tag. getView inflates and tags a view only
 * when none is passed in. bindItem then fills the description, the amount after a currency prefix,
 * a type label and the time. setList stores the given list reference, so changes to that list
 * appear once the adapter is notified.
 */
package com.obmevia.photo.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmevia.photo.R;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

	private List<AccountRecord> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public RecordAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = new ArrayList<AccountRecord>();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	/**
	 * Row ids come from accountId, so rows with the same id, such as two with id 0, report the
	 * same id.
	 */
	@Override
	public long getItemId(int position) {
		return mList != null ? mList.get(position).getAccountId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;

		if (convertView == null) {
			// Inflated with a null parent, so the layout root's own layout parameters are not
			// applied against the list.
			convertView = mInflater.inflate(R.layout.income_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, position);

		return convertView;
	}

	private void bindView(ViewHolder holder, int position) {
		AccountRecord item = mList.get(position);
		bindItem(holder, item);
	}

	private void bindItem(ViewHolder holder, AccountRecord item) {
		holder.desView.setText(item.getDes());
		holder.priceView.setText("￥ " + item.getMoney());
		String title="";
		// Type codes 1 through 7, 102 and 103 map to fixed labels, and 3 and 103 share the same
		// label. Any other code leaves the type text empty, which also clears the text left over
		// from a recycled view.
		switch (item.getType()) {
		case 1:
			title="充值";
			break;
		case 2:
			title="获赏";
			break;
		case 3:
			title="打赏";
			break;
		case 4:
			title="提现";
			break;
		case 5:
			title="佣金";
			break;
		case 6:
			title="冻结准备金";
			break;
		case 7:
			title="返还准备金";
			break;
		case 102:
			title="获赏（求赏）";
			break;
		case 103:
			title="打赏";
			break;
		default:
			break;
		}
		holder.typeView.setText(title);
		holder.time.setText(item.getTime());
	}

	private ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.desView = (TextView) view.findViewById(R.id.des);
		holder.priceView = (TextView) view.findViewById(R.id.price);
		holder.typeView = (TextView) view.findViewById(R.id.type);
		holder.time = (TextView) view.findViewById(R.id.time);
		return holder;
	}

	/**
	 * Replaces the list without notifying; callers call notifyDataSetChanged when the view is
	 * already attached.
	 */
	public void setList(List<AccountRecord> list) {
		mList = list;
	}

	private static class ViewHolder {
		TextView desView;
		TextView priceView;
		TextView typeView;
		TextView time;
	}

}
