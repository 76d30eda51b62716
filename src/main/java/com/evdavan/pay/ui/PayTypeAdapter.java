/*
 * Backs a list of PayTypeData rows, each showing its name and a radio button that is checked only
 * on the row at selectedPosition. The selection is kept as a row index rather than a pay type, so
 * setSelectedPayType turns a pay type into its first matching index. Every change calls
 * notifyDataSetChanged so the checks are redrawn.
 */
package com.evdavan.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdavan.pay.bean.PayTypeData;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.util.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/** The pay types, one row each, with the chosen one marked. */
public class PayTypeAdapter extends BaseAdapter {

    private final Context context;
    private List<PayTypeData> data = new ArrayList<PayTypeData>();
    private int selectedPosition = -1;

    public PayTypeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PayTypeData> data) {
        // The caller's list is kept as is, not copied. The old selection is cleared because its
        // index may not exist in the new list.
        this.data = data == null ? new ArrayList<PayTypeData>() : data;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Selects the row of payType, if the list has one. */
    public void setSelectedPayType(int payType) {
        // If no row matches, the selection is left unchanged.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPayType() == payType) {
                setSelectedPosition(i);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /** null for a position outside the list, such as -1 while nothing is selected. */
    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in their tag, so injection runs once per row
        // view, not once per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "pay_item_pay_type"), parent, false);
            holder = new ViewHolder();
            ViewInjector.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayTypeData item = data.get(position);
        holder.nameText.setText(item.getName());
        // Set on every bind, because a recycled row may still be checked from its previous
        // position.
        holder.selectedButton.setChecked(position == selectedPosition);
        return convertView;
    }

    static class ViewHolder {
        @ViewMapping(str_ID = "tvPayTypeName")
        TextView nameText;

        @ViewMapping(str_ID = "rbPayTypeSelected")
        RadioButton selectedButton;
    }
}
