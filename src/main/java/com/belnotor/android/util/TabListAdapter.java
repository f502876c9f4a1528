/*
 * List adapter that shows deals two per row. Row count and getItem map each row position onto a
 * pair of list indexes, and getView fills two widgets from that pair, hiding the second when an
 * odd-sized list leaves it empty. refresh swaps the whole list and redraws.
 */
package com.belnotor.android.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnotor.android.R;
import com.belnotor.android.entity.DealEntity;
import com.belnotor.android.view.DealWidget;

import java.util.List;

public class TabListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<DealEntity> list;

	public TabListAdapter(LayoutInflater inflater, List<DealEntity> list) {
		this.mInflater = inflater;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Rounds up, so 5 deals make 3 rows and the last row has one deal.
		return list == null ? 0 : (list.size() + 1) / 2;
	}

	@Override
	public DealEntity[] getItem(int position) {
		DealEntity[] deals = new DealEntity[2];
		deals[0] = list.get(position * 2);
		if (list.size() >= position * 2 + 2) {
			deals[1] = list.get(position * 2 + 1);
		}
		return deals;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tab_list_item, null);
			holder = new ViewHolder();
			holder.dealWidget1 = (DealWidget) convertView.findViewById(R.id.dw_1);
			holder.dealWidget2 = (DealWidget) convertView.findViewById(R.id.dw_2);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DealEntity[] deals = getItem(position);
		holder.dealWidget1.setData(deals[0]);
		if (deals[1] == null) {
			// INVISIBLE rather than GONE keeps the empty half's space, so a lone deal stays at
			// half width.
			holder.dealWidget2.setVisibility(View.INVISIBLE);
		} else {
			holder.dealWidget2.setVisibility(View.VISIBLE);
			holder.dealWidget2.setData(deals[1]);
		}
		convertView.setTag(holder);
		return convertView;
	}

	public void refresh(List<DealEntity> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	private static class ViewHolder {
		DealWidget dealWidget1;
		DealWidget dealWidget2;
	}
}
