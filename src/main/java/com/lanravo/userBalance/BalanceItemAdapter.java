package com.lanravo.userBalance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows BalanceItems in a ListView, one user_balance_item row each.
 */
public class BalanceItemAdapter extends ArrayAdapter<BalanceItem> {

    public BalanceItemAdapter(Context aContext, ArrayList<BalanceItem> aItems) {
        super(aContext, R.layout.user_balance_item, aItems);
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        View row = aConvertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.user_balance_item, aParent, false);
        }
        BalanceItem item = getItem(aPosition);

        if (item.getGrayBackground() != 0) {
            row.setBackgroundResource(item.getGrayBackground());
        } else {
            row.setBackgroundResource(0);
        }
        Picasso.with(getContext()).load(item.getIconUrl())
                .into((ImageView) row.findViewById(R.id.balance_item_icon));
        ((TextView) row.findViewById(R.id.balance_item_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.balance_item_date)).setText(item.getCreatedAt());
        ((TextView) row.findViewById(R.id.balance_item_type)).setText(item.getType());
        ((TextView) row.findViewById(R.id.balance_item_amount)).setText(item.getAmount());
        ((TextView) row.findViewById(R.id.balance_item_balance)).setText(item.getBalance());

        // Z and ticketz amounts carry their currency icon; cash amounts already start with "$".
        int currency = item.isTicketz() ? R.drawable.tutorial_logo_balance_ticketz : R.drawable.ic_z_small_white;
        ImageView amountIcon = (ImageView) row.findViewById(R.id.balance_item_amount_icon);
        ImageView balanceIcon = (ImageView) row.findViewById(R.id.balance_item_balance_icon);
        amountIcon.setImageResource(currency);
        balanceIcon.setImageResource(currency);
        amountIcon.setVisibility(item.isZVisible() ? View.VISIBLE : View.GONE);
        balanceIcon.setVisibility(item.isZVisible() ? View.VISIBLE : View.GONE);
        return row;
    }
}
