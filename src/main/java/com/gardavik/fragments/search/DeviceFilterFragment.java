/*
 * Bottom sheet whose bindViews sets the heading and creates a FilterAdapter over the supplied
 * list. setListeners attaches the search watcher. Each keystroke cancels the pending Timer and
 * schedules a new one. When a timer fires on its own thread it posts back to the main thread,
 * reads the current search text, trims it, and gives the adapter the items whose lowercased name
 * contains the lowercased query. onDestroyView cancels any pending timer before the view goes
 * away.
 */
package com.gardavik.fragments.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.ViewIds;
import com.gardavik.adapters.filter.FilterAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.BaseBottomSheetFragment;
import com.gardavik.listeners.TextWatcherAdapter;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.util.AppExecutors;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bottom sheet that lists FilterListModel items and searches them by name after a typing pause. A
 * tap reports the item to the listener and then closes the sheet.
 */
public final class DeviceFilterFragment extends BaseBottomSheetFragment {
    /**
     * Static holder that exposes TAG through getTag().
     */
    public static final LogTags Companion = new LogTags(null);
    private static final String TAG = DeviceFilterFragment.class.getCanonicalName();

    public interface OnDeviceSelectionListener {
        void onDeviceSelected(FilterListModel filterListModel);
    }

    /**
     * Cleared in onDestroyView through clearViewCache.
     */
    public Map<Integer, View> viewCache;
    private FilterAdapter adapter;
    /**
     * Full item list. Searches filter from it and never change it, so an empty query brings every
     * item back.
     */
    private final ArrayList<FilterListModel> filterModels;
    private final String heading;
    private OnDeviceSelectionListener listener;
    /**
     * At most one pending search at a time; each keystroke replaces it.
     */
    private Timer searchTimer;

    /** The sheet as the system restores it after a rotation: without items or listener. */
    public DeviceFilterFragment() {
        this(null, new ArrayList<>(), null);
    }

    /**
     * arrayFilterListModel must be non-null, or checkNotNullParameter throws. A null heading is
     * shown as empty text by setText.
     */
    public DeviceFilterFragment(Context context, ArrayList<FilterListModel> arrayFilterListModel, String heading) {

        Intrinsics.checkNotNullParameter(arrayFilterListModel, "arrayFilterListModel");
        this.viewCache = new LinkedHashMap();
        this.filterModels = arrayFilterListModel;
        this.heading = heading;
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled first, so a pending search cannot post a filter pass that reads
        // the search field after the view is gone.
        if (this.searchTimer != null) {
            this.searchTimer.cancel();
            this.searchTimer = null;
        }
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void bindViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        View recyclerViewRaw = view.findViewById(R.id.recycler_view);
        Intrinsics.checkNotNullExpressionValue(recyclerViewRaw, "view.findViewById(R.id.recycler_view)");
        RecyclerView recyclerView = (RecyclerView) recyclerViewRaw;
        View headingView = view.findViewById(R.id.txt_heading);
        Intrinsics.checkNotNullExpressionValue(headingView, "view.findViewById(R.id.txt_heading)");
        ((TextView) headingView).setText(this.heading);
        Context context = getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // requireActivity throws if the fragment is not attached, so bindViews must run while it
        // is.
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // The listener is optional; the sheet closes whether or not one is set.
        this.adapter = new FilterAdapter(activity, new FilterAdapter.OnFilterSelectedListener() {
            @Override
            public void onDeviceSelected(FilterListModel filterListModel) {
                Intrinsics.checkNotNullParameter(filterListModel, "filterListModel");
                if (DeviceFilterFragment.this.listener != null) {
                    DeviceFilterFragment.this.listener.onDeviceSelected(filterListModel);
                }
                DeviceFilterFragment.this.dismiss();
            }
        }, this.filterModels);
        recyclerView.setAdapter(this.adapter);
        FilterAdapter filterAdapter = this.adapter;
        Intrinsics.checkNotNull(filterAdapter);
        filterAdapter.updateList(this.filterModels);
    }

    @Override
    public void setListeners(final View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        ((EditText) view.findViewById(ViewIds.searchInput)).addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                Intrinsics.checkNotNullParameter(sequence, "s");
                // Dropping the earlier timer means a quick burst of typing runs only one filter
                // pass. Typing "abc" quickly cancels the searches scheduled for "a" and "ab".
                if (DeviceFilterFragment.this.searchTimer != null) {
                    Timer pending = DeviceFilterFragment.this.searchTimer;
                    Intrinsics.checkNotNull(pending);
                    pending.cancel();
                    DeviceFilterFragment.this.searchTimer = null;
                }
                DeviceFilterFragment.this.searchTimer = new Timer();
                Timer timer = DeviceFilterFragment.this.searchTimer;
                Intrinsics.checkNotNull(timer);
                // Debounce: filter only after typing pauses for a second
                timer.schedule(new TimerTask() {
                    @Override // java.util.TimerTask, java.lang.Runnable
                    public void run() {
                        // TimerTask.run executes on the Timer's background thread. The list work
                        // is posted to the main thread, where the adapter and the EditText can be
                        // touched.
                        AppExecutors.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                ArrayList<FilterListModel> matches = new ArrayList<>();
                                for (FilterListModel filterListModel : DeviceFilterFragment.this.filterModels) {
                                    String name = filterListModel.getName();

                                    String lowerName = name.toLowerCase();
                                    Intrinsics.checkNotNullExpressionValue(lowerName, "this as java.lang.String).toLowerCase()");
                                    // The text is read when the timer fires, not taken from the
                                    // keystroke that scheduled it, so the search uses the latest
                                    // input.
                                    CharSequence sequence = ((EditText) view.findViewById(ViewIds.searchInput)).getText().toString();
                                    // Trim leading and trailing characters up to and including a space
                                    int length = sequence.length() - 1;
                                    boolean startFound = false;
                                    int i = 0;
                                    while (i <= length) {
                                        // Any character with code 32 or below counts as
                                        // whitespace. For "  pump ", i moves from 0 to 2 at 'p'.
                                        // length then drops from 6 to 5, where 'p' stops the loop,
                                        // and subSequence(2, 6) is "pump". An all-blank query
                                        // leaves i past length, giving "".
                                        boolean isWhitespace = Intrinsics.compare(sequence.charAt(!startFound ? i : length), 32) <= 0;
                                        if (!startFound) {
                                            if (!isWhitespace) {
                                                startFound = true;
                                            } else {
                                                i++;
                                            }
                                        } else if (!isWhitespace) {
                                            break;
                                        } else {
                                            length--;
                                        }
                                    }
                                    String trimmed = sequence.subSequence(i, length + 1).toString();

                                    String lowerQuery = trimmed.toLowerCase();
                                    Intrinsics.checkNotNullExpressionValue(lowerQuery, "this as java.lang.String).toLowerCase()");
                                    // Both sides are already lowercased, so the match ignores
                                    // case. An empty query matches every name.
                                    if (StringsKt.contains(lowerName, lowerQuery, false)) {
                                        matches.add(filterListModel);
                                    }
                                }
                                FilterAdapter filterAdapter = DeviceFilterFragment.this.adapter;
                                Intrinsics.checkNotNull(filterAdapter);
                                filterAdapter.updateList(matches);

                                // Prints the match count to standard output after each search.
                                System.out.println((Object) Intrinsics.stringPlus("filterModel: ", Integer.valueOf(matches.size())));
                            }
                        });
                    }
                }, 1000L);
            }
        });
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Only the null check runs here; the visible content is set up in bindViews.
     */
    @Override
    public void populateContent(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
    }

    /**
     * Must be a non-null listener. Without a call here, a tap still closes the sheet but reports
     * nothing.
     */
    public final void setListener(OnDeviceSelectionListener onDeviceSelectionListener) {
        Intrinsics.checkNotNullParameter(onDeviceSelectionListener, "onDeviceSelectionListener");
        this.listener = onDeviceSelectionListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_devices, container, false);
    }

    public static final class LogTags {
        private LogTags() {
        }

        /**
         * Delegates to the private constructor; the marker argument is not used.
         */
        public LogTags(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getTag() {
            return DeviceFilterFragment.TAG;
        }
    }
}
