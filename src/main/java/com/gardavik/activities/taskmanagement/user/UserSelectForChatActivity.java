/*
 * Shows a searchable list of chat users for one task and opens a chat screen for the person or
 * group the user picks. ChatViewModel supplies users through getUsers(), and the observer
 * registered in setupAdapter refills the shared users list in place and refreshes UserAdapter. The
 * list is loaded in onCreate and again in onRestart, and it is reloaded on every search text
 * change and when the search is cleared. When no auth token is held, the initial and restart loads
 * wait for SessionManager to confirm a session first.
 */
package com.gardavik.activities.taskmanagement.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapter.UserAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.model.ProjectModels.ChatUser;
import com.gardavik.task.viewmodel.TaskRepository;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodel.task.ChatViewModel;

import java.util.ArrayList;
import java.util.List;

public class UserSelectForChatActivity extends BaseActivity {

    private RecyclerView userRecyclerView;
    /**
     * The same list instance is handed to UserAdapter in setupAdapter, so the observer refills it
     * in place and then calls notifyDataSetChanged instead of passing a new list.
     */
    private ArrayList<ChatUser> users;
    private SearchView searchView;
    private LoadingHelper loadingHelper;
    private ChatViewModel chatViewModel;
    /**
     * The observer clears the list before adding when this is false, then sets it back to false
     * after every update.
     */
    private Boolean appendMode = false;
    /**
     * Holds the last query text so that session-success and restart reloads keep the current
     * filter.
     */
    private String searchText = "";
    /**
     * Read from the "id" extra in onCreate and used both to load users and to open the chat;
     * getStringExtra gives null when the extra is absent.
     */
    private String taskId = null;
    private UserAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserSelectForChatActivity.class);
    }

    /**
     * Type 0 is a person, whose user id becomes the receiver; any other type is a group.
     */
    private void openChat(int type, int groupId, String name, String userId, String imageUrl) {

        // userId goes to the chat screen twice, once converted with StringUtils.toInt and once as
        // the raw string; type != 0 becomes the group flag, so type 0 gives false and type 2 gives
        // true.
        startActivity(TaskChatActivity.createIntent(this, groupId, StringUtils.toInt(userId), taskId, name, type != 0, userId, imageUrl));
    }

    @Override
    public void setupAdapter() {

        userRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserAdapter(this, this::openChat, users);
        userRecyclerView.setAdapter(adapter);
        // Each emission replaces what is shown: if three users are listed and a search returns
        // two, the list ends up with just those two.
        chatViewModel.getUsers().observe(this, new Observer<List<ChatUser>>() {
            @Override
            public void onChanged(List<ChatUser> usersResponse) {
                if (!appendMode)
                    users.clear();
                users.removeAll(users);
                users.addAll(usersResponse);
                adapter.notifyDataSetChanged();
                appendMode = false;
            }
        });
    }

    @Override
    public void setupSearchIcon() {
        super.setupSearchIcon();
    }

    @Override
    public void setupToolbar() {
        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("Chat");
        findViewById(R.id.iv_menu).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_toolbar_back_icon:

                break;
            case R.id.iv_menu:

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel comes from a factory so it gets a TaskRepository. It must exist before
        // setupAdapter observes getUsers().
        chatViewModel = ViewModelProviders.of(this, new ChatViewModel.ChatViewModelFactory(new TaskRepository(this))).get(ChatViewModel.class);
        setContentView(R.layout.activity_user_select_for_chat);

        taskId = getIntent().getStringExtra("id");

        // Without an auth token the loader is shown and users are fetched only after the session
        // check succeeds; a failure hides the loader and shows the error message in a dialog
        // instead.
        if (StringUtils.authToken == null || StringUtils.authToken.isEmpty()) {
            loadingHelper.show();
            SessionManager.checkSession(UserSelectForChatActivity.this, new SessionManager.SessionCallback() {
                @Override
                public void onSuccess(String sessionID) {
                    // searchText is still "" at this point in onCreate, so the first load is
                    // unfiltered.
                    chatViewModel.loadUsers(taskId, StringUtils.formatQuery(searchText));
                    loadingHelper.hide();
                }

                @Override
                public void onFailure(String errorMessage) {
                    loadingHelper.hide();
                    DialogUtils.showError(UserSelectForChatActivity.this, errorMessage);
                }
            });

        } else {
            chatViewModel.loadUsers(taskId, StringUtils.formatQuery(searchText));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the onCreate load so the list is fresh when the user comes back, for example
        // after leaving a chat screen.
        if (StringUtils.authToken == null || StringUtils.authToken.isEmpty()) {
            loadingHelper.show();
            SessionManager.checkSession(UserSelectForChatActivity.this, new SessionManager.SessionCallback() {
                @Override
                public void onSuccess(String sessionID) {
                    chatViewModel.loadUsers(taskId, StringUtils.formatQuery(searchText));
                    loadingHelper.hide();
                }

                @Override
                public void onFailure(String errorMessage) {
                    loadingHelper.hide();
                    DialogUtils.showError(UserSelectForChatActivity.this, errorMessage);
                }
            });

        } else {
            chatViewModel.loadUsers(taskId, StringUtils.formatQuery(searchText));
        }

    }

    @Override
    public void bindViews() {
        // users is created here and passed to the adapter in setupAdapter, so bindViews must run
        // before setupAdapter or the adapter gets null.
        users = new ArrayList<>();
        userRecyclerView = findViewById(R.id.user_recycler_view);
        searchView = findViewById(R.id.search_view);

        // The helper is initialised here before onCreate and onRestart call show and hide.
        loadingHelper = new LoadingHelper(findViewById(R.id.root));
        loadingHelper.init();

        int searchSrcTextId = R.id.search_src_text;
        // search_src_text is the id of the SearchView's inner text field; its text is turned white
        // to match the toolbar.
        EditText searchEditText = (EditText) searchView.findViewById(searchSrcTextId);
        searchEditText.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    @Override
    public void setListeners() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView, because filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The text is stored even when no token is held, so a later session-success or
                // restart load still applies it; only this path and the close button trim it.
                searchText = newText;
                Log.d("UserTaskListActivity", searchText);
                if (StringUtils.authToken != null && !StringUtils.authToken.isEmpty()) {
                    chatViewModel.loadUsers(taskId, StringUtils.formatQuery(searchText.trim()));
                }
                return false;
            }
        });

        int closeButtonId = R.id.search_close_btn;
        ImageView closeButton = (ImageView) searchView.findViewById(closeButtonId);
        closeButton.setImageResource(R.drawable.round_close_white_24);

// Set a click listener on the custom close icon
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = "";
                if (StringUtils.authToken != null && !StringUtils.authToken.isEmpty()) {
                    chatViewModel.loadUsers(taskId, StringUtils.formatQuery(searchText.trim()));
                }
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
            }
        });
    }
}
