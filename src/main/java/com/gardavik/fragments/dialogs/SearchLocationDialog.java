/*
 * Search field and list for choosing an office location by name. onCreateView inflates the layout
 * and binds the views. onActivityCreated loads the "LocationList" argument, then wires the list
 * and the search watcher. The dialog is itself the adapter's selection callback, so every pick
 * comes back through onLocationSelected, which forwards it.
 */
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.hr.attendance.ConfirmCheckInCheckOutActivity;
import com.gardavik.adapters.od.LocationAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.listeners.OnLocationSelectedListener;
import com.gardavik.models.hr.OfficeLocation;

import java.util.ArrayList;

/**
 * Searchable list of OfficeLocation. A pick goes to the listener taken from getTargetFragment() when there is
 * one, otherwise to a ConfirmCheckInCheckOutActivity host.
 */
public class SearchLocationDialog extends DialogFragment implements OnLocationSelectedListener {


    private ImageView closeButton;
    private EditText searchField;
    private RecyclerView recyclerView;
    private LocationAdapter adapter;
    /**
     * Full list from the arguments. Filtering never changes it, so clearing the search shows every
     * entry again.
     */
    private ArrayList<OfficeLocation> locations;

    /**
     * Target fragment cast in onCreate; null when there is none.
     */
    private OnLocationSelectedListener listener;

    /**
     * Stores the list under "LocationList", the key onActivityCreated reads back.
     */
    public static SearchLocationDialog newInstance(ArrayList<OfficeLocation> officeLocationArrayList) {
        SearchLocationDialog dialog = new SearchLocationDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("LocationList", officeLocationArrayList);
        dialog.setArguments(args);
        return dialog;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passes this dialog as the listener, so adapter picks arrive in onLocationSelected.
        adapter = new LocationAdapter(getActivity(), locations, this);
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
     * Case-insensitive substring match on each name, keeping the original order; for example "pun"
     * matches "Pune Office". An empty query matches every name, because any string contains "".
     * Each change builds a new adapter and layout manager over the subset.
     */
    private void filterLocations(String query) {
        ArrayList<OfficeLocation> filteredLocations = new ArrayList<>();

        for (int i = 0; i < locations.size(); i++) {
            String locationName = locations.get(i).getName().toLowerCase();
            if (locationName.contains(query.toLowerCase())) {
                filteredLocations.add(locations.get(i));
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LocationAdapter(getActivity(), filteredLocations, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLocationSelected(int type, String address, String locationId) {
        if (listener != null) {
            // The type received from the adapter is dropped; the target always gets 1.
            listener.onLocationSelected(1, address, locationId);
        } else if (getActivity() instanceof ConfirmCheckInCheckOutActivity) {
            ((ConfirmCheckInCheckOutActivity) getActivity()).setSearchResult(locationId, address);
        }
        // dismiss runs even when neither target exists.
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {

            locations = b.getParcelableArrayList("LocationList");
            // A missing list under the key becomes an empty list, so searching then finds nothing
            // instead of iterating null.
            if (locations == null) {
                locations = new ArrayList<>();
            }
        }
        // Depends on recyclerView and searchField, which onCreateView assigns.
        setupRecyclerView();
        setupSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, com.gardavik.cleardekho.R.style.Theme_AppCompat_Light_Dialog_Alert);
        try {
            // A null getTargetFragment() casts without error, which leaves listener null and falls back to the
            // activity. Only a non-null object of another type throws.
            listener = (OnLocationSelectedListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnAddFriendListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_serach, container, false);

        // Views are bound here because onActivityCreated, which runs later, uses them.
        searchField = (EditText) view.findViewById(R.id.searchView);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        closeButton = view.findViewById(R.id.iv_cross);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("Search Location");

        // Closing this way reports no selection to any target.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLocationDialog.this.dismiss();
            }
        });
        return view;


    }
}
