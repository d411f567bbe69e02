/*
 * Supplies AccountRecord rows to a list view through the income_item layout. A ViewHolder is
 * cached in each row's tag, so recycled rows skip findViewById. setmList stores the caller's list
 * itself, so after the caller changes it the adapter needs notifyDataSetChanged. Each record's
 * numeric type code is mapped to a fixed label.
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

public class AwardAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<AccountRecord> mList;

	public AwardAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = new ArrayList<AccountRecord>();
		
	}

	@Override
	public int getCount() {
		// A null list set through setmList counts as empty.
		int count = 0;
		if (mList != null) {
			count = mList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		AccountRecord item = null;
		if (mList != null) {
			item = mList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		int id = 0;
		if (mList != null) {
			// The row id is the record's account id, not its position.
			id = mList.get(position).getAccountId();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.income_item, null);
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// Reuse relies on every recycled view coming from this adapter and carrying a
			// ViewHolder tag.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setItem(viewHolder, position);
		return convertView;
	}

	private void setItem(ViewHolder pHolder, int position) {
		AccountRecord accountInfo = mList.get(position);
		setItem(pHolder, accountInfo);
	}

	/**
	 * The price shows "￥ " followed by getMoney. Codes 3 and 103 share one label. Any code outside
	 * 1-7, 102 and 103 sets an empty label, which also clears text left over from a recycled row.
	 */
	private void setItem(ViewHolder pHolder,AccountRecord accountInfo) {
		pHolder.des.setText(accountInfo.getDes());
		pHolder.price.setText("￥ "+accountInfo.getMoney());	
		String strtype="";
		switch (accountInfo.getType()) {
		case 1:
			strtype = "充值";
			break;
		case 2:
			strtype ="获赏";
			break;
		case 3:
			strtype = "打赏";

			break;
		case 4:
			strtype = "提现";

			break;
		case 5:
			strtype = "佣金";

			break;
		case 6:
			strtype = "冻结准备金";

			break;
		case 7:
			strtype = "返还准备金";

			break;
		case 102:
			strtype = "获赏（求赏）";

			break;
		case 103:
			strtype = "打赏";

			break;

		default:
			break;
		}
		pHolder.type.setText(strtype);
		pHolder.time.setText(accountInfo.getTime());
	}

	private static class ViewHolder {
		TextView des;
		TextView price;	
		TextView type;
		TextView time;
	}

	private ViewHolder createViewHolder(View root) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.des = (TextView) root.findViewById(R.id.des);
		viewHolder.price = (TextView)root.findViewById(R.id.price);
		viewHolder.type = (TextView)root.findViewById(R.id.type);	
		viewHolder.time = (TextView)root.findViewById(R.id.time);
		return viewHolder;
	}

	/**
	 * Keeps the given reference rather than copying it.
	 */
	public void setmList(List<AccountRecord> mList) {
		this.mList = mList;
	}


}
