package com.gardavik.fragments.pnm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.adapters.ListRowAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.models.pnm.PnmItem;
import com.gardavik.models.pnm.services.ChatMessage;
import com.gardavik.util.DialogUtils;
import com.gardavik.viewmodels.pnm.services.ServiceDetailsViewModel;

/** The messages of a pending job service (ARG_ITEM), with a box to send one. */
public class ServiceChatFragment extends Fragment {
    public static final String ARG_ITEM = "arg_item";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PnmItem item = requireArguments().getParcelable(ARG_ITEM);
        ServiceDetailsViewModel viewModel = ViewModelProviders.of(requireActivity()).get(ServiceDetailsViewModel.class);
        ListRowAdapter<ChatMessage> adapter = new ListRowAdapter<ChatMessage>((id, position) -> {
        }) {
            @Override
            protected int getId(ChatMessage message) {
                return message.getId();
            }

            @Override
            protected void bind(Holder holder, ChatMessage message) {
                holder.title.setText(message.getMessage());
                holder.subtitle.setText(message.getSender());
                holder.details.setText(message.getSentOn());
            }
        };
        RecyclerView chatView = view.findViewById(R.id.rv_chat);
        chatView.setLayoutManager(new LinearLayoutManager(getContext()));
        chatView.setAdapter(adapter);
        viewModel.getChat().observe(getViewLifecycleOwner(), adapter::setItems);
        viewModel.getError().observe(getViewLifecycleOwner(), error -> DialogUtils.showMessage(getContext(), error.getMessage()));
        viewModel.loadChat(item.getId());
        EditText messageInput = view.findViewById(R.id.et_chat_message);
        view.findViewById(R.id.btn_send_chat).setOnClickListener(v -> {
            String message = messageInput.getText().toString().trim();
            if (message.isEmpty())
                return;
            viewModel.sendMessage(item.getId(), message);
            messageInput.setText("");
        });
    }
}
