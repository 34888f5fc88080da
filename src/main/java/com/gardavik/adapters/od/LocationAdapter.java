package com.gardavik.adapters.od;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.cleardekho.R;
import com.gardavik.listeners.OnLocationSelectedListener;
import com.gardavik.models.hr.OfficeLocation;

import java.util.ArrayList;

/**
 * Office locations by name; a tap reports the location's name and id.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    private final Activity activity;
    private final ArrayList<OfficeLocation> locations;
    private final OnLocationSelectedListener listener;

    public LocationAdapter(Activity activity, ArrayList<OfficeLocation> locations, OnLocationSelectedListener listener) {
        this.activity = activity;
        this.locations = locations;
        this.listener = listener;
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_location, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
        OfficeLocation location = locations.get(position);
        holder.nameView.setText(location.getName());
        holder.itemView.setOnClickListener(v -> listener.onLocationSelected(1, location.getName(), location.getLocationId()));
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    static class LocationViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
