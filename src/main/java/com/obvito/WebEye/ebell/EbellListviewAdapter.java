package com.obvito.WebEye.ebell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvito.WebEye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Searchable list adapter shared by the Ebell list screens. Each row is a HashMap whose values sit
 * under the keys "First" to "Fifth"; list holds the rows shown, arrayList the full copy that
 * filter works from. The screens hand in no rows at first (null): they fill list and arrayList when
 * the server answers.
 */
public class EbellListviewAdapter extends BaseAdapter {
    private static final String[] KEYS = {"First", "Second", "Third", "Fourth", "Fifth"};
    private static final int[] VIEWS = {R.id.FirstText, R.id.SecondText, R.id.ThirdText, R.id.FourthText, R.id.FifthText};

    private final LayoutInflater inflater;
    public ArrayList<HashMap> list;
    public ArrayList<HashMap> arrayList = new ArrayList<HashMap>();

    public EbellListviewAdapter(Context context, ArrayList<HashMap> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list != null ? list : new ArrayList<HashMap>();
        this.arrayList.addAll(this.list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.ebell_list_item, parent, false);
        HashMap row = list.get(position);
        for (int i = 0; i < KEYS.length; i++) {
            TextView text = (TextView) view.findViewById(VIEWS[i]);
            Object value = row.get(KEYS[i]);
            text.setText(value == null ? "" : value.toString());
            text.setVisibility(value == null ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    // Keeps the rows of arrayList with any value containing text, ignoring case; an empty text
    // shows every row again.
    public void filter(String text) {
        String key = text.toLowerCase(Locale.getDefault());
        list.clear();
        for (HashMap row : arrayList) {
            if (key.length() == 0) {
                list.add(row);
                continue;
            }
            for (Object value : row.values()) {
                if (value != null && value.toString().toLowerCase(Locale.getDefault()).contains(key)) {
                    list.add(row);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
}
