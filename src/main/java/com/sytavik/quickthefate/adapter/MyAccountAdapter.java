/*
 * Shows account transactions from a pay-list response, with one my_account_cell row per ChargeData
 * giving the time, a type label, the amount and the balance. A ViewHolder kept as the row's tag
 * saves repeated findViewById calls when a row is recycled.
 */
package com.sytavik.quickthefate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.MyPayListRequest;

import java.util.List;

public class MyAccountAdapter extends BaseAdapter {

	private Context	context;
	
	/**
	 * Holds one row's text views and the position it was last bound to; one holder is made per
	 * inflated row.
	 */
	private static class ViewHolder {
		public int position;
		public TextView timeView;
		public TextView typeView;
		public TextView amountView;
		public TextView balanceView;
	}
	
	private View.OnClickListener	itemClickListener	= new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder)view.getTag();
			if(holder != null) {
				int position = holder.position;
				
			}
		}
	};

	private List<MyPayListRequest.QueryMyPayListResponse.ChargeData> chargeList;

	/**
	 * Leaves chargeList null, so the adapter shows no rows.
	 */
	public MyAccountAdapter(Context context){
		this.context = context;
	}

	public MyAccountAdapter(Context context, List<MyPayListRequest.QueryMyPayListResponse.ChargeData> chargeList) {
		this.context = context;
		this.chargeList = chargeList;
	}
	
	@Override
	public int getCount() {
		return chargeList == null ? 0 : chargeList.size();
	}

	@Override
	public Object getItem(int position) {
		return chargeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null) {
			
			convertView = View.inflate(context, R.layout.my_account_cell, null);
			holder = new ViewHolder();
			holder.timeView = (TextView)convertView.findViewById(R.id.tv_date_time);
			holder.typeView = (TextView)convertView.findViewById(R.id.tv_type);
			holder.amountView = (TextView)convertView.findViewById(R.id.tv_amount);
			holder.balanceView = (TextView)convertView.findViewById(R.id.tv_balance);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Refreshed on every bind because a recycled row moves between positions.
		holder.position = position;
		
		holder.timeView.setText(chargeList.get(position).getTime());
		String type = chargeList.get(position).getType();
		// Type codes "1", "2" and "3" are replaced by fixed display labels; any other value is
		// shown as received.
		if("1".equals(type)){
			type="收入";
		}
		if("2".equals(type)){
			type="充值";
		}
		if("3".equals(type)){
			type="消费";
		}
		holder.typeView.setText(type);
		
		// Both lines call toString on getValue and getBalance, so each ChargeData needs both set,
		// and each amount is wrapped with a label prefix and a unit suffix.
		holder.amountView.setText("金额："+chargeList.get(position).getValue().toString()+"元");
		holder.balanceView.setText("余额："+chargeList.get(position).getBalance().toString()+"元");
		
		return convertView;
	}
	
}
