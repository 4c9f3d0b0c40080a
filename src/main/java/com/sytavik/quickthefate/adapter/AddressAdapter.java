/*
 * Binds AddressBean entries to address_list_item rows. Each row shows the point of interest's
 * title and snippet, plus a check icon when the entry is checked. Rows are recycled through
 * convertView, and their child views are looked up with ViewFinder. setAddresses only swaps the
 * list reference, so the caller has to notify the adapter before the rows redraw.
 */
package com.sytavik.quickthefate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.AddressBean;
import com.sytavik.quickthefate.widget.ViewFinder;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

    private ArrayList<AddressBean> addresses;

    private Context context;

    private LayoutInflater inflater;

    public AddressAdapter(Context context, ArrayList<AddressBean> datas){
        this.context = context;
        addresses = datas;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which also keeps getView from being called for it.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses == null ? null : addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates without a parent only when no recycled row is offered.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.address_list_item, null);
        }
        ImageView icon = (ImageView) ViewFinder.find(convertView, R.id.address_item_checked);
        TextView title = (TextView) ViewFinder.find(convertView, R.id.address_item_poi);
        TextView address = (TextView) ViewFinder.find(convertView, R.id.address_item_address);
        AddressBean addressBean = addresses.get(position);
        if(addressBean != null) {
            // The icon is set in both branches because a recycled row keeps the previous row's
            // visibility.
            if(addressBean.isChecked()) {
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            PoiItem poiItem = addressBean.getItem();
            // With a null PoiItem the texts are left unchanged, so a recycled row keeps its
            // earlier title and snippet.
            if(poiItem != null) {
                address.setText(poiItem.getSnippet());
                title.setText(poiItem.getTitle());
            }
        }
        return convertView;
    }

    public ArrayList<AddressBean> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<AddressBean> addresses) {
        this.addresses = addresses;
    }
}
