package com.gardavik.fragments.store;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavik.cleardekho.R;
import com.gardavik.fragments.BaseBottomSheetFragment;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.DialogUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Asks for a number (a quantity, price, discount, ...) and hands it to the listener.
 */
public class QuantityDialogFragment extends BaseBottomSheetFragment {
    private String title = "Change Quantity";
    private String hint = "Enter quantity";
    private AmountListener listener;
    private EditText valueInput;

    public interface AmountListener {
        void onAmountEntered(double amount);
    }

    /** Must be called before the sheet is shown. */
    public void setTitleAndHint(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }

    public void setAmountListener(AmountListener listener) {
        this.listener = listener;
    }

    public void setOnQuantityEnteredListener(AmountListener listener) {
        setAmountListener(listener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_text_with_header, container, false);
    }

    @Override
    public void bindViews(@NonNull View view) {
        ((TextView) view.findViewById(R.id.tv_header)).setText(title);
        ((TextInputLayout) view.findViewById(R.id.til_value)).setHint(hint);
        valueInput = view.findViewById(R.id.tiet_value);
        valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    public void setListeners(@NonNull View view) {
        view.findViewById(R.id.iv_done).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_done) {
            if (valueInput.getText().toString().trim().isEmpty()) {
                DialogUtils.showMessage(requireContext(), "Please enter a value.");
                return;
            }
            listener.onAmountEntered(CommonUtils.getTextDouble(valueInput));
        }
        dismiss();
    }
}
