/*
 * Shows a bottom sheet with up to four action buttons and an optional negative button, labelled
 * from a list of strings, and tells an ActionListener which one was tapped before closing.
 * setOptions has to be called before the view is created. The base class's onViewCreated runs
 * bindViews, then setListeners, then populateContent, and populateContent reads the stored
 * options. When hasNegative is true, the last list entry labels the negative button and the rest
 * fill the action buttons in order. Action buttons without an option are hidden.
 */
package com.gardavik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.gardavik.cleardekho.R;
import com.gardavik.listeners.ActionListener;
import com.gardavik.util.ViewUtils;

import java.util.List;

public class ActionButtonsFragment extends BaseBottomSheetFragment {

    private ActionListener listener;
    private MaterialButton button1, button2, button3, button4, negativeButton;
    private MaterialButton[] buttons;
    private ImageView closeIcon;
    private List<String> options;
    private boolean hasNegativeOption;

    public ActionButtonsFragment(ActionListener actionListener){
        this.listener = actionListener;
    }

    public ActionButtonsFragment() {
    }

    @Override
    public void bindViews(@NonNull View view) {
        button1 = view.findViewById(R.id.btn_action_1);
        button2 = view.findViewById(R.id.btn_action_2);
        button3 = view.findViewById(R.id.btn_action_3);
        button4 = view.findViewById(R.id.btn_action_4);
        negativeButton = view.findViewById(R.id.btn_action_negative);
        closeIcon = view.findViewById(R.id.iv_close);

        // The array lets populateContent and the hiding loop reach each action button by its
        // option index.
        buttons = new MaterialButton[] { button1, button2, button3, button4 };
    }

    @Override
    public void setListeners(@NonNull View view) {
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    public void populateContent(@NonNull View view) {
        try {
            // A null or empty list skips all labelling and hiding, so the buttons keep the state
            // the layout gives them.
            if (null != options && options.size() > 0) {
                // Example: three options with a negative button gives positiveOptions = 2. Buttons
                // 1 and 2 get options 0 and 1, the negative button gets option 2, and buttons 3
                // and 4 are hidden.
                int totalOptions = options.size(), positiveOptions = hasNegativeOption ? totalOptions -1 : totalOptions;
                ViewUtils.setVisible(hasNegativeOption, negativeButton);
                if (hasNegativeOption) {
                    negativeButton.setText(options.get(totalOptions-1));
                }
                for (int i=0; i<positiveOptions; i++) {
                    buttons[i].setText(options.get(i));
                }
                for (int i=positiveOptions; i<4; i++) {
                    ViewUtils.hide(buttons[i]);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Falls through to dismiss like the action buttons; only ids not listed here return without
        // reaching it.
        if (v.getId() == R.id.iv_close) {
            // close only dismisses the sheet
        } else if (v.getId() == R.id.btn_action_1) {
            if (null != listener) {
                // Sends the label at the same index populateContent used for this button.
                listener.onFirstAction(options.get(0));
            }
        } else if (v.getId() == R.id.btn_action_2) {
            if (null != listener) {
                listener.onSecondAction(options.get(1));
            }
        } else if (v.getId() == R.id.btn_action_3) {
            if (null != listener) {
                listener.onThirdAction(options.get(2));
            }
        } else if (v.getId() == R.id.btn_action_4) {
            if (null != listener) {
                listener.onFourthAction(options.get(3));
            }
        } else if (v.getId() == R.id.btn_action_negative) {
            if (null != listener) {
                listener.onNegativeAction();
            }
        } else {
            // Ids not handled above return here without dismissing the sheet.
            return;
        }
        dismiss();
    }

    /**
     * The list is kept by reference, and populateContent reads it only when the view is created.
     */
    public void setOptions(List<String> optionList, boolean hasNegative) {
        this.options = optionList;
        this.hasNegativeOption = hasNegative;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_action_buttons, container, false);
    }
}
