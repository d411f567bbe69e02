/*
 * Adapts a list of account records to ListView rows: each row comes from income_item, its
 * description, price, type and time TextViews are found once and kept in a ViewHolder tag, and
 * bindItem fills them on every getView. The backing list starts as an empty ArrayList and setList
 * swaps it; while it is null the count is zero and getItem returns null.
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

public class TransactionListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<AccountRecord> mList;

	private static class ViewHolder {
		TextView descText;
		TextView priceText;
		TextView typeText;
		TextView time;
	}

	public TransactionListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = new ArrayList<AccountRecord>();

	}

	@Override
	public int getCount() {
		if (mList != null) {
			return mList.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null) {
			return mList.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		if (mList != null) {
			// Ids are account ids rather than positions, so records sharing an account id share a
			// row id.
			return mList.get(position).getAccountId();
		}

		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (contentView == null) {
			// The row is inflated with no parent, so the root's layout params from income_item are
			// not applied here.
			contentView = mInflater.inflate(R.layout.income_item, null);
			viewHolder = createViewHolder(contentView);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		bindView(viewHolder, position);

		return contentView;
	}

	private void bindView(ViewHolder viewHolder, int position) {
		AccountRecord item = mList.get(position);
		bindItem(viewHolder, item);
	}

	private void bindItem(ViewHolder viewHolder, AccountRecord item) {
		viewHolder.descText.setText(item.getDes());
		// The amount is shown as a currency sign, a space and getMoney's string form, for example
		// 12.5 becomes that sign followed by " 12.5".
		viewHolder.priceText.setText("￥ " + item.getMoney());
		// Any type code not matched below keeps this empty label.
		String type = "";
		// map the record type code to its label
		switch (item.getType()) {
		case 1:
			type = "充值";
			break;
		case 2:
			type = "获赏";
			break;
		case 3:
			type = "打赏";
			break;
		case 4:
			type = "提现";
			break;
		case 5:
			type = "佣金";
			break;
		case 6:
			type = "冻结准备金";
			break;
		case 7:
			type = "返还准备金";
			break;
		case 102:
			type = "获赏（求赏）";
			break;
		case 103:
			type = "打赏";
			break;
		default:
			break;
		}
		viewHolder.typeText.setText(type);
		viewHolder.time.setText(item.getTime());
	}

	private ViewHolder createViewHolder(View contentView) {
		ViewHolder viewHolder;

		viewHolder = new ViewHolder();
		viewHolder.descText = (TextView) contentView.findViewById(R.id.des);
		viewHolder.priceText = (TextView) contentView
				.findViewById(R.id.price);
		viewHolder.typeText = (TextView) contentView.findViewById(R.id.type);
		viewHolder.time = (TextView) contentView.findViewById(R.id.time);

		return viewHolder;
	}

	public void setList(List<AccountRecord> list) {
		// Replaces the list reference without copying it or calling notifyDataSetChanged, which
		// the caller still has to do.
		this.mList = list;
	}

}
