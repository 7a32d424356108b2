/*
 * Feeds a GridView one flag per language code. The count and items come from the array, the id is
 * the position, and getView reuses a recycled ImageView when it is given one. The highlight
 * background goes only to the code that equals the selected one passed in.
 */
package nl.rendavik.mobile.aed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import nl.rendavik.mobile.aed.R;

/**
 * Shows a flag for each language code; the selected language starts highlighted.
 */
public class SimpleImageAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mLanguages;
    private final String mSelected;

    public SimpleImageAdapter(Context context, String[] languages, String selected) {
        this.mContext = context;
        this.mLanguages = languages;
        this.mSelected = selected;
    }

    public int getCount() {
        return mLanguages.length;
    }

    public Object getItem(int position) {
        return mLanguages[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(5, 5, 5, 5);
        }
        // The drawable is found by name, so "nl" gives flag_nl; getIdentifier returns 0 when no
        // such drawable exists.
        imageView.setImageResource(mContext.getResources().getIdentifier("flag_" + mLanguages[position], "drawable", mContext.getPackageName()));
        // The background is set on every call, 0 included, because a recycled view may still carry
        // another position's highlight.
        imageView.setBackgroundResource(mLanguages[position].equals(mSelected) ? R.drawable.configuration_select_statement : 0);
        return imageView;
    }
}
