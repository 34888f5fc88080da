/*
 * Collects one line of text in a bottom sheet. The caller sets a title, a hint and an
 * OnValueSetListener before the view is built. bindViews copies the title and hint into the header
 * and input layout, and setListeners wires the two buttons and a text watcher. The done button
 * stays disabled until the input holds at least one character. Pressing it hands the entered
 * string to the listener and closes the sheet, while the close button only dismisses it and never
 * calls the listener.
 */
package com.gardavik.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gardavik.cleardekho.R;
import com.gardavik.listeners.OnValueSetListener;
import com.gardavik.listeners.TextWatcherAdapter;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;

public class EditTextDialogFragment extends BaseBottomSheetFragment {

    private String title, hint;

    private ImageView doneButton, closeButton;

    private TextInputLayout valueLayout;

    private TextInputEditText valueInput;

    private OnValueSetListener valueListener;

    @Override
    public void bindViews(View view) {
        ((TextView) view.findViewById(R.id.tv_header)).setText(title);

        valueLayout = view.findViewById(R.id.til_value);
        valueLayout.setHint(hint);

        valueInput = view.findViewById(R.id.tiet_value);

        doneButton = view.findViewById(R.id.iv_done);
        // Disabled at first because the input starts empty; the watcher added in setListeners
        // turns it back on once a character is typed.
        doneButton.setEnabled(false);

        closeButton = view.findViewById(R.id.iv_close);
    }

    @Override
    public void setListeners(View view) {
        doneButton.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        valueInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so deleting the last character disables the button again.
                doneButton.setEnabled(s.length() != 0);
            }
        });
    }

    @Override
    public void populateContent(View view) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_done:
                // Checked again on click so an empty value shows a message and keeps the sheet
                // open instead of reaching the listener.
                if (StringUtils.isEmpty(valueInput.getText().toString())) {
                    DialogUtils.showMessage(requireContext(), "Please add a reason to continue.");

                    break;
                }

                dismissSheet();

                if (valueListener != null) {
                    // The listener receives the text before dismiss runs; a null listener is
                    // skipped and the sheet still closes.
                    valueListener.onValueSet(valueInput.getText().toString());
                }

                dismiss();

                break;

            case R.id.iv_close:
                dismiss();
        }
    }

    /**
     * Like setTitle, this must be called before the view is bound, because bindViews reads the
     * field only once.
     */
    public void setHint2(String hint) {
        this.hint = hint;
    }

    public void setValueListener(OnValueSetListener valueListener) {
        this.valueListener = valueListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_text_with_header, container, false);
    }
}
