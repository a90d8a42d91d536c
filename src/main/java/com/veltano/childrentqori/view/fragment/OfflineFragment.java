/*
 * Shows the lectures that DatabaseHelper holds: model is the list CeramahAdapter draws, and
 * onBindData refills it from getAllData on creation, after each delete and each time the pager
 * makes the tab visible. A tap passes model and the row position to CeramahView.songSelected, and
 * a long press deletes that lecture from the database.
 */
package com.veltano.childrentqori.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltano.childrentqori.R;
import com.veltano.childrentqori.adapter.CeramahAdapter;
import com.veltano.childrentqori.helper.DatabaseHelper;
import com.veltano.childrentqori.model.Ceramah;
import com.veltano.childrentqori.view.CeramahView;

import java.util.ArrayList;

/**
 * The lectures downloaded to the device, from DatabaseHelper.
 */
public class OfflineFragment extends Fragment {

    private ListView listView;
    public ArrayList<Ceramah> model = new ArrayList<Ceramah>();
    private CeramahAdapter adapter;
    DatabaseHelper databaseHelper;

    public OfflineFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline, container, false);
        // Made before the onBindData call below, which reads through it.
        databaseHelper = new DatabaseHelper(getActivity());
        listView = view.findViewById(R.id.listview);

        adapter = new CeramahAdapter(getActivity(), model);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is also the index into model, because the adapter shows model
                // in order.
                CeramahView.songSelected(getActivity(), model, position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Deletes at once with no dialog, then reloads from the database instead of
                // removing the item from model, so the rows follow what is stored.
                databaseHelper.deleteCeramah(model.get(position));
                onBindData();
                return true;
            }
        });
        onBindData();

        return view;
    }

    /**
     * The pager shows this tab without creating it again, so the list is read again here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is null until onCreateView has run, and the pager can set this hint before that,
        // so the reload waits for a view.
        if (isVisibleToUser && adapter != null) {
            onBindData();
        }
    }

    private void onBindData() {
        // The adapter holds this same list, so it is refilled in place.
        model.clear();
        model.addAll(databaseHelper.getAllData());
        adapter.notifyDataSetChanged();
    }
}
