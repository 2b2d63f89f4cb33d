/*
 * Renders country entries for a spinner, with one layout used for both the collapsed selection and
 * the drop-down rows. Both view methods inflate that layout and pass it to a shared cell loader,
 * and a flag picks the collapsed form. The collapsed form clears the text container's padding and
 * hides the name. The loader reads items by position from the same list handed to the superclass,
 * so positions line up with the adapter's count.
 */
package com.evvalia.twozerotwo.activity.more.auth;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalia.twozerotwo.R;

import java.util.ArrayList;

public class CountryInfoSpinnerCodeAdapter extends ArrayAdapter<CountryInfoItemData> {
    LayoutInflater inflater;
    /**
     * Raw list, so each read casts its element to CountryInfoItemData.
     */
    ArrayList items;
    int layoutId;

    public CountryInfoSpinnerCodeAdapter(Activity activity, int layoutId, int textViewResourceId, ArrayList<CountryInfoItemData> items) {
        // The superclass gets textViewResourceId, while layoutId is used only by the overrides
        // below for inflation.
        super(activity, textViewResourceId, items);
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated each call rather than reusing convertView, and attachToRoot is
        // false so the spinner adds it itself.
        convertView = this.inflater.inflate(this.layoutId, parent, false);
        this.loadCell(position, convertView, false);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = this.inflater.inflate(this.layoutId, parent, false);
        this.loadCell(position, convertView, true);
        return convertView;
    }

    // The collapsed spinner (simple) shows only flag and code; the drop-down also shows the name.
    private void loadCell(int position, View convertView, boolean simple) {
        LinearLayout llText = (LinearLayout) convertView.findViewById(R.id.llText);

        ImageView image = (ImageView) convertView.findViewById(R.id.ivImage);
        TextView textDescription = (TextView) convertView.findViewById(R.id.tvName);
        TextView textValue = (TextView) convertView.findViewById(R.id.tvCode);

        if (simple) {
            llText.setPadding(0, 0, 0, 0);

            image.setImageResource(((CountryInfoItemData) this.items.get(position)).getImageId());
            // GONE also takes the name out of the layout, so it leaves no empty space.
            textDescription.setVisibility(View.GONE);
            textValue.setText(((CountryInfoItemData) this.items.get(position)).getCode());
        } else {
            image.setImageResource(((CountryInfoItemData) this.items.get(position)).getImageId());
            textDescription.setText(((CountryInfoItemData) this.items.get(position)).getName());
            textValue.setText(((CountryInfoItemData) this.items.get(position)).getCode());
        }

    }
}
