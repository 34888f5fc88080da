package com.gardavik.fragments.pnm;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.gardavik.cleardekho.R;

/** The messages of a completed job service, read only. */
public class CompletedServiceChatFragment extends ServiceChatFragment {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll_chat_input).setVisibility(View.GONE);
    }
}
