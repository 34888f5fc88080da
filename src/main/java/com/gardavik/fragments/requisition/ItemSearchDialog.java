package com.gardavik.fragments.requisition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.gardavik.cleardekho.R;
import com.gardavik.data.store.requisition.RequisitionHost;
import com.gardavik.models.store.requisition.items.LubricantItem;
import com.gardavik.models.store.requisition.items.MaterialItem;
import com.gardavik.util.ViewUtils;

/**
 * Adds an item that the store does not have yet: a material (name, product code, maker,
 * specifications) when opened by the material form, else a lubricant (name). The item goes to
 * the requisition host as created.
 */
public class ItemSearchDialog extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_item_search, container, false);
        boolean material = MaterialRequisitionFragment.TAG.equals(getTag());
        ViewUtils.setVisible(material, view.findViewById(R.id.et_item_product_code),
                view.findViewById(R.id.et_item_maker), view.findViewById(R.id.et_item_specifications));
        view.findViewById(R.id.btn_save_item).setOnClickListener(v -> save(view, material));
        return view;
    }

    private void save(View view, boolean material) {
        EditText nameInput = view.findViewById(R.id.et_item_name);
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            nameInput.setError("Please enter the name");
            return;
        }
        RequisitionHost host = ViewModelProviders.of(requireActivity()).get(RequisitionHost.class);
        if (material)
            host.createMaterial(new MaterialItem(name, text(view, R.id.et_item_product_code),
                    text(view, R.id.et_item_maker), text(view, R.id.et_item_specifications)));
        else
            host.createLubricant(new LubricantItem(name));
        dismiss();
    }

    private static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }
}
