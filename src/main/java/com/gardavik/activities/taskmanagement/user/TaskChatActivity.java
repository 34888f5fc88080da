/*
 * Runs a task's chat with one receiver or a group, keeping the shown rows in the messages list
 * with date header rows mixed in. Messages are read from a local store through the view model and
 * fetched from the server using lastMessageId; each insert signals the activity to read the store
 * again. The getMessages observer then appends the result at the end or, for an older page, at the
 * top. Scrolling to the top asks for the page before previousMessageId, and while the activity is
 * resumed a timer polls every 40 seconds for new messages and read receipts. The scroll listener,
 * the insert observer and the message observer share isLoadingOlder and topLoadRequested, which
 * are cleared only when a page is appended.
 */
package com.gardavik.activities.taskmanagement.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapter.ChatAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.PhotoDialogFragment;
import com.gardavik.models.ReadReceipt;
import com.gardavik.task.viewmodel.ChatRepository;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.viewmodel.task.TaskChatViewModel;
import com.gardavik.venue.ChatMessage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TaskChatActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Extra keys shared by createIntent and readIntentExtras, so both agree on names.
     */
    private static String GROUP_ID_KEY = "GROUP_ID", RECEIVER_ID_KEY = "RECEIVER_ID", TASK_ID_KEY = "TASK_ID",
            NAME_KEY = "NAME", IS_GROUP_KEY = "IS_GROUP_CHATTING", PROFILE_IMAGE_URL_KEY = "PROFILE_IMAGE_URL", EMP_CODE_KEY = "EMP_CODE";
    private RecyclerView chatRecyclerView;
    private EditText messageInput;
    private ImageView sendButton;
    private ImageView profileImage;
    private TaskChatViewModel chatViewModel;
    private String logTag = TaskChatActivity.class.getCanonicalName();
    private LinearLayoutManager layoutManager;
    private ArrayList<ChatMessage> messages;
    private ChatAdapter chatAdapter;
    /**
     * Set when a top-of-list page is requested and cleared in the message observer; while it is
     * set, further scrolls at the top send no request.
     */
    private Boolean topLoadRequested = false;
    /**
     * lastMessageId is the id of the newest message appended; previousMessageId is the id of the
     * oldest real message at the time an older page was requested.
     */
    private long groupId, receiverId, lastMessageId = 0, previousMessageId = 0;
    /**
     * isLoadingOlder chooses the branch in appendMessages and which store query runs after an
     * insert.
     */
    private boolean isLoadingOlder = false, isGroup = false;
    private String chatName = null, profileImageUrl = "", taskId = "";

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // Triggers when the first row is visible, the list is not empty and no older page is
            // pending.
            if (messages.size() > 0 && firstVisibleItemPosition == 0 && !topLoadRequested) {
                Log.d("TaskChatActivity", "onScroll called for top");
                topLoadRequested = true;
                isLoadingOlder = true;
                previousMessageId = messages.get(0).getMessageId();
                // The first row can be a date header, whose id is 0, so the oldest real message is
                // taken from the second row; for rows [header, 120, 121] previousMessageId becomes
                // 120.
                if (previousMessageId == 0 && messages.size() > 1) {
                    previousMessageId = messages.get(1).getMessageId();
                }
                Log.d(logTag, "Previous Message Id->" + previousMessageId);
                // isLoadingOlder is true here, so the insert that follows reloads older messages
                // from the store.
                chatViewModel.fetchMessagesFromApi(taskId, groupId, receiverId, 0, isLoadingOlder, previousMessageId);
            }
        }
    };

    private void readIntentExtras() {
        // createIntent writes the ids as ints, so getIntExtra reads them back; 0 means the extra
        // is absent.
        groupId = getIntent().getIntExtra(GROUP_ID_KEY, 0);
        receiverId = getIntent().getIntExtra(RECEIVER_ID_KEY, 0);
        chatName = getIntent().getStringExtra(NAME_KEY);
        taskId = getIntent().getStringExtra(TASK_ID_KEY);
        isGroup = getIntent().getBooleanExtra(IS_GROUP_KEY, false);
        getIntent().getStringExtra(EMP_CODE_KEY);
        profileImageUrl = getIntent().getStringExtra(PROFILE_IMAGE_URL_KEY);
    }

    /**
     * Builds the intent whose extras readIntentExtras reads when the screen starts.
     */
    public static Intent createIntent(Context context, int groupId, int receiverId, String taskId, String chatName, boolean isGroup, String empCode, String profileImageUrl) {
        Intent intent = new Intent(context, TaskChatActivity.class);
        intent.putExtra(GROUP_ID_KEY, groupId);
        intent.putExtra(RECEIVER_ID_KEY, receiverId);
        intent.putExtra(TASK_ID_KEY, taskId);
        intent.putExtra(NAME_KEY, chatName);
        intent.putExtra(IS_GROUP_KEY, isGroup);
        intent.putExtra(EMP_CODE_KEY, empCode);
        intent.putExtra(PROFILE_IMAGE_URL_KEY, profileImageUrl);
        return intent;
    }

    // Adds the messages to the list, inserting a date header wherever the day changes
    private void appendMessages(List<ChatMessage> chats) {
        if (chats.size() > 0) {
            // Newer messages go at the end, and the first one gets a header only if its day
            // differs from the last shown row's day; with the last row on day A and chats A, B, B,
            // the rows added are A, header B, B, B.
            if (!isLoadingOlder) {
                ArrayList<ChatMessage> messageList = new ArrayList<>();
                String prevDate = messages.size() > 0 ? DateUtils.getDateHeader(messages.get(messages.size() - 1).getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss") : "";
                for (int i = 0; i < chats.size(); i++) {
                    String curDate = DateUtils.getDateHeader(chats.get(i).getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss");
                    if (!prevDate.equalsIgnoreCase(curDate)) {
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setDateHeader(true);
                        chatMessage.setHeaderDate(curDate);
                        messageList.add(chatMessage);
                        prevDate = curDate;
                    }
                    messageList.add(chats.get(i));
                }
                messages.addAll(messageList);
                chatAdapter.notifyDataSetChanged();
                // Scrolls to the newest row after each append of newer messages.
                chatRecyclerView.scrollToPosition(messages.size() - 1);
                // Takes the last item of chats as the newest, so pages must arrive oldest first;
                // later fetches and store reads use this id.
                lastMessageId = chats.get(chats.size() - 1).getMessageId();
                Log.d(logTag, "Last Message Id " + lastMessageId);
            } else {
                ArrayList<ChatMessage> messageList = new ArrayList<>();
                // An older page starts with an empty prevDate, so its first message always gets a
                // header.
                String prevDate = "";
                for (int i = 0; i < chats.size(); i++) {
                    String curDate = DateUtils.getDateHeader(chats.get(i).getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss");
                    if (!prevDate.equalsIgnoreCase(curDate)) {
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setDateHeader(true);
                        chatMessage.setHeaderDate(curDate);
                        messageList.add(chatMessage);
                        prevDate = curDate;
                    }
                    messageList.add(chats.get(i));
                }

                // If the shown list starts with a header for the same day as the page's last
                // message, that header is dropped so the day keeps one header above the page.
                if (messages.size() > 1 && messages.get(0).getMessageId() == 0
                        && prevDate.equalsIgnoreCase(DateUtils.getDateHeader(messages.get(1).getCreatedDate(), "yyyy-MM-dd'T'HH:mm:ss"))) {
                    // The removal is reported before the range insert at 0, so the adapter's
                    // positions stay in step.
                    messages.remove(0);
                    chatAdapter.notifyItemRemoved(0);
                }
                messages.addAll(0, messageList);
                // Only the inserted range is reported, rather than a full refresh.
                chatAdapter.notifyItemRangeInserted(0, messageList.size());
            }
        }
    }

    private void setupChatList() {
        // Uses messages, which setListeners creates, so setListeners must run before this.
        chatAdapter = new ChatAdapter(this, messages, isGroup);
        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end fills the list from the bottom.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(chatAdapter);
        chatRecyclerView.addOnScrollListener(scrollListener);
        chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // the list got shorter: scroll back to the end
                if (bottom < oldBottom) {
                    // Posted 100 ms later so the scroll runs after the new layout, reading the
                    // item count at that moment.
                    chatRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * The timer thread posts pollRunnable to this handler, so each poll runs on the thread that
     * created it in onCreate.
     */
    private Handler pollHandler;
    private Timer pollTimer;
    private Runnable pollRunnable;
    private int pollIntervalMillis = 40 * 1000; // 40 seconds

    /**
     * Any running timer is cancelled first, so calls from both onCreate and onResume leave only
     * one timer; a cancelled Timer cannot schedule again, hence the new instance.
     */
    private void startPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTimer == null) {
            pollTimer = new Timer();
            // The first poll comes one interval (40 s) after starting, then every 40 s.
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    pollHandler.post(pollRunnable);
                }
            }, pollIntervalMillis, pollIntervalMillis);
        }
    }

    /**
     * Does nothing when no timer is running.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    @Override
    public void setupToolbar() {
        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(chatName);
        profileImage = findViewById(R.id.iv_profile);
        // A URL that is null, empty or the text "null" shows the default group or user icon.
        if (profileImageUrl != null && !profileImageUrl.isEmpty() && !profileImageUrl.equalsIgnoreCase("null")) {
            Picasso.get().load(profileImageUrl).placeholder(isGroup ? R.drawable.group_60 : R.drawable.user_60)
                    .error(isGroup ? R.drawable.group_60 : R.drawable.user_60).into(profileImage);
        } else {
            profileImage.setImageResource(isGroup ? R.drawable.group_60 : R.drawable.user_60);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_menu:
                PopupMenu popup = new PopupMenu(TaskChatActivity.this, findViewById(R.id.iv_menu));
                //inflating menu from xml resource
                popup.setOnMenuItemClickListener(this);
                popup.inflate(R.menu.chat_menu);
                popup.show();
                break;
            case R.id.iv_send_message:
                // Blank or whitespace-only input sends nothing; the trimmed text is sent and the
                // field cleared at once, before any send status arrives.
                if (!messageInput.getText().toString().trim().isEmpty()) {
                    chatViewModel.sendMessage(taskId, groupId, receiverId, messageInput.getText().toString().trim());
                    messageInput.setText("");
                }
                break;
            case R.id.iv_profile:
                // Uses the same null, empty and "null" checks as the toolbar image.
                if (profileImageUrl != null && !profileImageUrl.isEmpty() && !profileImageUrl.equalsIgnoreCase("null")) {
                    PhotoDialogFragment galleryDialogFragment = new PhotoDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("PATH", profileImageUrl);
                    bundle.putString("TYPE", "1");
                    galleryDialogFragment.setArguments(bundle);
                    galleryDialogFragment.show(this.getSupportFragmentManager(), "ImagePreview");
                } else {
                    Toast.makeText(this, "Profile Image Not Available", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory feeds a ChatRepository built on this activity into the view model.
        chatViewModel = ViewModelProviders.of(this, new TaskChatViewModel.Factory(new ChatRepository(this))).get(TaskChatViewModel.class);
        // Extras are read before setupChatList so that isGroup reaches the adapter.
        readIntentExtras();
        setContentView(R.layout.activity_chat_task);
        setupChatList();
        // Starts the chain: the id loaded here reaches the getLastMessageId observer, which then
        // fetches from the server.
        chatViewModel.loadLastMessageId(taskId, groupId, receiverId);

        Log.d("Message Repo", "Get Message DB Starting");
        // lastMessageId still holds its starting value 0 here.
        chatViewModel.loadMessagesFromDb(taskId, groupId, receiverId, lastMessageId);
        chatViewModel.markMessagesAsRead(taskId, groupId, receiverId);
        // Created in onCreate on the main thread, so this Handler is bound to the main looper.
        pollHandler = new Handler();
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Polls with the current isLoadingOlder and lastMessageId, and asks for read
                // receipts as well.
                chatViewModel.fetchMessagesFromApi(taskId, groupId, receiverId, 0, isLoadingOlder, lastMessageId);
                chatViewModel.fetchReadReceipt(taskId, groupId, receiverId);
            }
        };

        startPolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer if one is still running.
        stopPolling();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        // Clears the shown rows at once, then asks the view model to clear the chat; returning
        // true marks the click as handled.
        if (itemId == R.id.item_clear_chat) {
            messages.clear();
            chatAdapter.notifyDataSetChanged();
            chatViewModel.clearChat(taskId, groupId, receiverId);
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with onResume, this limits polling to the time between onResume and onPause.
        stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setupObservers() {
        chatViewModel.getMessagesInserted().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                Log.d("Message Repo", "Get Message After Insert" + lastMessageId);

                // Waits 500 ms before reading the store, then reads with previousMessageId when a
                // top page was requested, otherwise with lastMessageId.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadingOlder) {
                            chatViewModel.loadOlderMessagesFromDb(taskId, groupId, receiverId, previousMessageId);
                        } else {
                            chatViewModel.loadMessagesFromDb(taskId, groupId, receiverId, lastMessageId);
                        }
                    }
                }, 500);


            }
        });

        chatViewModel.getLastMessageId().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                Log.d(logTag, "Last Message Id From DB->" + aLong);
                // Stores the id first, so every fetch that follows uses it.
                lastMessageId = aLong;
                if (StringUtils.accessToken != null && !StringUtils.accessToken.isEmpty()) {
                    Log.d("Message Repo", "Get Message Api Starting");
                    chatViewModel.fetchMessagesFromApi(taskId, groupId, receiverId, 0, isLoadingOlder, lastMessageId);
                } else {
                    // With no access token yet, a token is fetched first and the server request
                    // runs only on success; a failure shows the error.
                    SessionManager.fetchAccessToken(TaskChatActivity.this, new SessionManager.SessionCallback() {
                        @Override
                        public void onSuccess(String responseCode) {
                            chatViewModel.fetchMessagesFromApi(taskId, groupId, receiverId, 0, isLoadingOlder, lastMessageId);
                        }

                        @Override
                        public void onFailure(String error) {
                            DialogUtils.showErrorDialog(TaskChatActivity.this, error);
                        }
                    });

                }
            }
        });

        chatViewModel.getMessages().observe(this, new Observer<List<ChatMessage>>() {
            @Override
            public void onChanged(List<ChatMessage> chatMessages2) {
                Log.d(logTag, "Messages Size " + chatMessages2.size());
                if(messages.size() ==0)
                    messages.clear();
                // Appends through the branch chosen by isLoadingOlder, then clears both flags so
                // the next scroll to the top can request again.
                appendMessages(chatMessages2);
                isLoadingOlder = false;
                topLoadRequested = false;
            }
        });
        chatViewModel.getSendMessageStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // The status arrives as a string, and only "200" triggers a fetch of new messages.
                if (s.equals(String.valueOf(200))) {
                    chatViewModel.fetchMessagesFromApi(taskId, groupId, receiverId, 0, isLoadingOlder, lastMessageId);
                }
            }
        });

        chatViewModel.getReadReceipt().observe(this, new Observer<ReadReceipt>() {
            @Override
            public void onChanged(ReadReceipt chatMessages2) {
                long readId = chatMessages2.getLastReadId();
                if (chatMessages2.isSuccess()) {
                    // Every row whose id is at most readId is marked read, header rows included
                    // since their id is 0; with readId 130, rows 120 and 130 get status 1 and row
                    // 131 keeps its own.
                    if (readId > 0) {
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getMessageId() <= readId) {
                                messages.get(i).setReadStatus(1);
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed receipt is requested again straight away.
                    chatViewModel.fetchReadReceipt(taskId, groupId, receiverId);
                }
            }
        });
    }

    @Override
    public void bindViews() {
        // profileImage is not bound here; setupToolbar sets it.
        chatRecyclerView = findViewById(R.id.chat_recycler_view);
        messageInput = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.iv_send_message);
    }

    @Override
    public void setListeners() {
        new HashMap<>();
        // Created here, and setupChatList hands this same list to the adapter.
        messages = new ArrayList<>();
        sendButton.setOnClickListener(this);
        // Needs profileImage from setupToolbar and sendButton from bindViews, so both must run
        // before this.
        profileImage.setOnClickListener(this);
    }
}
