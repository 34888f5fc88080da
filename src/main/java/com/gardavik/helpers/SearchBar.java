package com.gardavik.helpers;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gardavik.cleardekho.R;
import com.gardavik.listeners.TextWatcherAdapter;

/**
 * The search row of a screen: the layout_search_bar include inside the given root, hidden until
 * opened. While it is open, each change of its text is reported, as the text or as an emptied
 * search; closing it hides and clears it and reports the search cleared.
 */
public class SearchBar {
    /**
     * Screens implement each event under one of several names; the defaults pass the event on
     * to the next name, so whichever a screen overrides is called.
     */
    public interface SearchListener {
        default void onSearchQuery(String text) {
            onSearch(text);
        }

        default void onSearch(String text) {
            applySearch(text);
        }

        default void applySearch(String text) {
            onSearchQueryChanged(text);
        }

        default void onSearchQueryChanged(String text) {
        }

        default void onSearchEmpty() {
            resetSearch();
        }

        default void resetSearch() {
            onSearchReset();
        }

        default void onSearchReset() {
        }

        default void onSearchCleared() {
            clearSearch();
        }

        default void clearSearch() {
        }
    }

    private final View bar;
    private final EditText input;
    private SearchListener listener;

    public SearchBar(View root) {
        bar = root.findViewById(R.id.ll_search_bar);
        input = root.findViewById(R.id.et_search_bar);
        root.findViewById(R.id.iv_search_bar_close).setOnClickListener(v -> closeSearch());
        input.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null || !isSearchOpen())
                    return;
                if (s.length() == 0)
                    listener.onSearchEmpty();
                else
                    listener.onSearchQuery(s.toString());
            }
        });
    }

    public SearchBar(View root, SearchListener listener) {
        this(root);
        this.listener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    /** An InputType value, e.g. 2 for numbers. */
    public void setSearchType(int inputType) {
        input.setInputType(inputType);
    }

    public void openSearch() {
        bar.setVisibility(View.VISIBLE);
        input.requestFocus();
    }

    public void open() {
        openSearch();
    }

    public void showSearch() {
        openSearch();
    }

    public void showSearch(int inputType) {
        setSearchType(inputType);
        openSearch();
    }

    /** Focuses the search text and shows the keyboard. */
    public void focusSearch() {
        input.requestFocus();
        ((InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public boolean isSearchOpen() {
        return bar.getVisibility() == View.VISIBLE;
    }

    public boolean isOpen() {
        return isSearchOpen();
    }

    public boolean isSearchShown() {
        return isSearchOpen();
    }

    public boolean isSearchVisible() {
        return isSearchOpen();
    }

    public void closeSearch() {
        bar.setVisibility(View.GONE);
        input.setText("");
        if (listener != null)
            listener.onSearchCleared();
    }

    public void close() {
        closeSearch();
    }

    public void hideSearch() {
        closeSearch();
    }
}
