package com.gardavik.activities;

import android.content.Context;
import android.content.Intent;

import com.gardavik.cleardekho.R;

import org.json.JSONObject;

/**
 * The company's address book: each colleague's name and designation, phone and email.
 */
public class AddressBookActivity extends TileListActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, AddressBookActivity.class);
    }

    @Override
    protected String title() {
        return getString(R.string.address_book);
    }

    @Override
    protected String url() {
        return "http://api.example:81/api/employee/v1/address_book";
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("name") + ", " + item.optString("designation"),
                item.optString("mobileNo") + "  " + item.optString("email")};
    }
}
