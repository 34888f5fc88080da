package com.gardavik.fragments.reimbursement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.adapters2.TrailAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.models.ProjectModels.TaskTrail;

import java.util.ArrayList;

/**
 * The history of a claim or a task, one row per step, in a dialog.
 */
public final class TrailDialog extends DialogFragment {
    private final ArrayList<TaskTrail> trail = new ArrayList<>();

    public TrailDialog setTrailList(ArrayList<TaskTrail> list) {
        trail.clear();
        trail.addAll(list);
        return this;
    }

    public TrailDialog setTrail(ArrayList<TaskTrail> list) {
        return setTrailList(list);
    }

    public TrailDialog setData(ArrayList<TaskTrail> list) {
        return setTrailList(list);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_trail, container, false);
        RecyclerView list = view.findViewById(R.id.rv_trail);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new TrailAdapter(trail));
        view.findViewById(R.id.iv_cross).setOnClickListener(v -> dismiss());
        return view;
    }
}
