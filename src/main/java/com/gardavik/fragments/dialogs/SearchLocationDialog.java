package com.gardavik.fragments.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.h_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.hr.attendance.ConfirmCheckInCheckOutActivity;
import com.gardavik.adapters.od.LocationAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.listeners.OnLocationSelectedListener;
import com.gardavik.models.hr.OfficeLocation;

import java.util.ArrayList;

/**
 * Searchable list of OfficeLocation. A pick goes to the listener taken from a0() when there is
 * one, otherwise to a ConfirmCheckInCheckOutActivity host.
 */
public class SearchLocationDialog extends h_2 implements OnLocationSelectedListener {


    private ImageView closeButton;
    private EditText searchField;
    private RecyclerView recyclerView;
    private LocationAdapter adapter;
    private ArrayList<OfficeLocation> locations;

    private OnLocationSelectedListener listener;

    public static SearchLocationDialog newInstance(ArrayList<OfficeLocation> officeLocationArrayList) {
        SearchLocationDialog dialog = new SearchLocationDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("LocationList", officeLocationArrayList);
        dialog.B1(args);
        return dialog;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(n()));
        adapter = new LocationAdapter(n(), locations, this);
        recyclerView.setAdapter(adapter);
    }

    private void setupSearch() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterLocations(s.toString());
            }
        });
    }

    /**
     * Case-insensitive substring match over the full list, so an empty query shows every location.
     * Each call builds a new adapter and layout manager.
     */
    private void filterLocations(String query) {
        ArrayList<OfficeLocation> filteredLocations = new ArrayList<>();

        for (int i = 0; i < locations.size(); i++) {
            String locationName = locations.get(i).getName().toLowerCase();
            if (locationName.contains(query.toLowerCase())) {
                filteredLocations.add(locations.get(i));
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(n()));
        adapter = new LocationAdapter(n(), filteredLocations, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLocationSelected(int type, String address, String locationId) {
        if (listener != null) {
            // The type from the adapter is not forwarded; the listener always receives 1.
            listener.onLocationSelected(1, address, locationId);
        } else if (n() instanceof ConfirmCheckInCheckOutActivity) {
            ((ConfirmCheckInCheckOutActivity) n()).setSearchResult(address, locationId);
        }
        // R1 runs even when neither target exists.
        R1();
    }

    @Override
    public void p0(Bundle savedInstanceState) {
        super.p0(savedInstanceState);

        Bundle b = t();
        if (b != null) {

            locations = b.getParcelableArrayList("LocationList");
            // A missing list becomes empty, so filtering and the adapter never see null here.
            if (locations == null) {
                locations = new ArrayList<>();
            }
        }
        // Depends on recyclerView and searchField, which z0 assigns.
        setupRecyclerView();
        setupSearch();
    }

    @Override
    public void v0(Bundle savedInstanceState) {
        super.v0(savedInstanceState);
        c2(STYLE_NORMAL, com.gardavik.cleardekho.R.style.Theme_AppCompat_Light_Dialog_Alert);
        try {
            // A null a0() casts without error, which leaves listener null and falls back to the
            // activity. Only a non-null object of another type throws.
            listener = (OnLocationSelectedListener) a0();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnAddFriendListener");
        }
    }

    @Override
    public View z0(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_serach, container, false);

        searchField = (EditText) view.findViewById(R.id.searchView);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        closeButton = view.findViewById(R.id.iv_cross);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("Search Location");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLocationDialog.this.R1();
            }
        });
        return view;


    }
}
