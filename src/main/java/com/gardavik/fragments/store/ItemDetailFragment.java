package com.gardavik.fragments.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavik.cleardekho.R;
import com.gardavik.fragments.BaseBottomSheetFragment;
import com.gardavik.models.store.indent.IndentMaterial;
import com.gardavik.util.StringUtils;

/**
 * A material of an indent in full: its specification, quantity and status.
 */
public class ItemDetailFragment extends BaseBottomSheetFragment {
    public static final String ARG_INDENT_ID = ItemDetailFragment.class.getName() + ".arg_indent_id";
    public static final String ARG_MODE = ItemDetailFragment.class.getName() + ".arg_mode";
    public static final String ARG_ITEM = ItemDetailFragment.class.getName() + ".arg_item";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_detail, container, false);
    }

    @Override
    public void bindViews(@NonNull View view) {
        IndentMaterial item = requireArguments().getParcelable(ARG_ITEM);
        ((TextView) view.findViewById(R.id.tv_header)).setText(item.getName());
        ((TextView) view.findViewById(R.id.tv_item_detail)).setText(
                StringUtils.formatTitle("Indent", requireArguments().getInt(ARG_INDENT_ID))
                        + "\n" + StringUtils.valueOrEmpty(item.getSpecification())
                        + "\nQuantity: " + StringUtils.formatDouble(item.getQuantity()) + " " + item.getUnit()
                        + "\nStatus: " + StringUtils.valueOrEmpty(item.getStatus()));
    }

    @Override
    public void setListeners(@NonNull View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }
}
