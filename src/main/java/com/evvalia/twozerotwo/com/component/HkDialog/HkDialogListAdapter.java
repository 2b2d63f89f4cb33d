/*
 * Binds a list of HkDialogListData items to rows inflated from one dialog list-item layout.
 * getView recycles row views, so each call resets every child view's state: title text, typeface
 * and size, subtitle visibility and text, and icon visibility and image. Before changing the title
 * size, it caches the title's original size in the title's view tag, so rows without a subtitle
 * can restore it after the view was reused for a row that had one.
 */
package com.evvalia.twozerotwo.com.component.HkDialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalia.twozerotwo.R;

import java.util.ArrayList;

public class HkDialogListAdapter extends HkDialogAdapter {

    Context context;
    /**
     * Raw list whose elements are cast to HkDialogListData in getView, so any other element type
     * fails there with ClassCastException.
     */
    ArrayList items;
    LayoutInflater inflater;

    public HkDialogListAdapter(Context context, ArrayList<HkDialogListData> objects) {
        this.context = context;
        this.items = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available, so a new one is inflated;
        // otherwise the old row is reused and fully rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.twozerotwo_mytheme_dialog_listitem, null);
        }

        HkDialogListData data = (HkDialogListData) items.get(position);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        // The tag is set only once per row view, before any size change, so it holds the layout's
        // original title size in pixels, which the else branch restores as a Float.
        if (title.getTag() == null) {
            title.setTag(title.getTextSize());
        }
        title.setText(data.getTitle());

        TextView subTitle = (TextView) convertView.findViewById(R.id.bigTitle);

        // A non-null subtitle, even an empty string, shows the subtitle view and switches the
        // title to bold at a fixed dimension size.
        if(data.getSubTitle() != null) {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(data.getSubTitle());
            title.setTypeface(null, Typeface.BOLD);
            // getDimension returns pixels, which is why the unit is COMPLEX_UNIT_PX.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(2131165357));
        } else {
            subTitle.setVisibility(View.GONE);
            title.setTypeface(null, Typeface.NORMAL);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) title.getTag());
        }

        ImageView iconImage = (ImageView) convertView.findViewById(R.id.iconImage);

        // -1 is HkDialogListData's default, so items without an icon id hide the icon view.
        if(data.getImageResourceId() != -1) {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(data.getImageResourceId());
        } else {
            iconImage.setVisibility(View.GONE);
        }

        return convertView;
    }
}
