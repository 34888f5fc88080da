package com.gardavik.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.gardavik.cleardekho.R;
import com.gardavik.data.store.StoreRequest;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments on a record of a module (2: an indent), oldest first, and a new one to add.
 */
public class CommentsActivity extends BaseActivity {
    public static final String EXTRA_MODULE = CommentsActivity.class.getName() + ".extra_module";
    public static final String EXTRA_REFERENCE_ID = CommentsActivity.class.getName() + ".extra_reference_id";

    private ArrayAdapter<String> adapter;
    private EditText commentInput;
    private View sendButton;
    private LoadingHelper loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle("Comments", true);
    }

    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
        commentInput = findViewById(R.id.et_comment);
        sendButton = findViewById(R.id.btn_send_comment);
    }

    @Override
    public void setListeners() {
        sendButton.setOnClickListener(this);
    }

    @Override
    public void setupAdapter() {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_comments)).setAdapter(adapter);
    }

    @Override
    public void loadData() {
        send("GET_COMMENTS", reference());
    }

    private JSONObject reference() {
        return StoreRequest.params("module", getIntent().getIntExtra(EXTRA_MODULE, 0),
                "reference_id", getIntent().getIntExtra(EXTRA_REFERENCE_ID, 0));
    }

    /** Both requests answer the record's comments as they now stand. */
    private void send(String requestType, JSONObject params) {
        loader.showLoading();
        StoreRequest.send(requestType, params, (success, message, answer) -> {
            loader.hideLoading();
            sendButton.setEnabled(true);
            if (!success) {
                DialogUtils.showErrorDialog(this, message);
                return;
            }
            commentInput.setText("");
            adapter.clear();
            JSONArray comments = answer.optJSONArray("data");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.optJSONObject(i);
                adapter.add(comment.optString("by") + " (" + comment.optString("on") + "): " + comment.optString("comment"));
            }
            loader.setHasData(!adapter.isEmpty());
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_comment) {
            if (StringUtils.isInputEmpty(commentInput)) {
                commentInput.setError("Please write a comment.");
                return;
            }
            sendButton.setEnabled(false);
            JSONObject params = reference();
            try {
                params.put("comment", commentInput.getText().toString().trim());
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            send("ADD_COMMENT", params);
        } else {
            super.onClick(v);
        }
    }
}
