/*
 * Feeds a ListView with one row per Ceramah from the given list, filling the title and description
 * views of row_ceramah. The list is held by reference, so the row count and contents follow
 * whatever its owner puts in it.
 */
package com.veltano.childrentqori.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltano.childrentqori.R;
import com.veltano.childrentqori.model.Ceramah;

import java.util.List;

public class CeramahAdapter extends BaseAdapter {

    private Context context;
    private List<Ceramah> model;
    private LayoutInflater mInflater;

    public CeramahAdapter(Context context, List<Ceramah> model) {
        this.context = context;
        this.model = model;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return model.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        Ceramah ceramah = model.get(position);
        // A recycled row already holds both TextViews, so only a null convertView needs inflating;
        // the lookups and setText calls still run every time so a reused row never keeps the
        // previous item's text.
        if( mView == null){
            mView = mInflater.inflate(R.layout.row_ceramah, null);
        }

        TextView txtCeramah = mView.findViewById(R.id.txtJudul);
        TextView txtDeskripsi = mView.findViewById(R.id.txtDeskripsi);

        txtCeramah.setText(ceramah.getJudul());
        txtDeskripsi.setText(ceramah.getDeskripsi());

        return mView;
    }
}
