/*
 * Builds its views in code and runs the search from the edit field's TextWatcher. Each text change
 * calls search, which cancels the running SearchTask and starts a new one, so only the newest
 * search can fill the list. A result tap is passed to the Listener. setSearchAddress fills the
 * field with settingText raised so that no search starts, and pause and resume toggle active so
 * that typing is ignored in between.
 */
package com.quanenor.tma.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanenor.tma.application.App;
import com.quanenor.tma.jadymy.R;

import java.util.List;

import lib.taxi.common.geo.AddressGeocoder;
import lib.taxi.core.client.http.model.Address;

/**
 * Full-screen address search: an edit field with a close button above the list of matching
 * addresses. Typing at least 3 characters searches the geocoder off the main thread.
 */
public class EditAddressView extends LinearLayout {
    public interface Listener {
        void onAddressChanged(Address address);
    }

    private final Button closeButton;
    private final EditText searchEdit;
    private final ArrayAdapter<Address> adapter;
    private Listener listener = null;
    private SearchTask searchTask = null;
    /**
     * Cleared by pause and set by resume; while false, typing starts no search.
     */
    private boolean active = true;
    /**
     * Set while the text is changed from code, so that the change starts no search.
     */
    private boolean settingText = false;

    /**
     * Looks up the addresses matching one text and lists them, unless it was cancelled first.
     */
    private class SearchTask extends AsyncTask<String, Void, List<Address>> {
        @Override
        protected List<Address> doInBackground(String... values) {
            // A new geocoder is built for each search from the app's geocoder config, which serves
            // as the base URL.
            return new AddressGeocoder(App.getInstance().getGeocoderConfig()).searchAddresses(values[0]);
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // Clears before adding, so a null or empty result leaves the list empty and not stale.
            adapter.clear();
            if (addresses != null) {
                adapter.addAll(addresses);
            }
            // Drops the reference only if no newer task has replaced it in the meantime.
            if (searchTask == this) {
                searchTask = null;
            }
        }
    }

    public EditAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout searchRow = new LinearLayout(context);
        closeButton = new Button(context);
        closeButton.setText(R.string.edit_address_close);
        searchEdit = new EditText(context);
        searchEdit.setHint(R.string.edit_address_hint);
        searchEdit.setSingleLine(true);
        // Width 0 with weight 1 gives the edit field all the row width left after the close
        // button.
        searchRow.addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        searchRow.addView(closeButton);
        addView(searchRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView resultsList = new ListView(context);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onAddressChanged(adapter.getItem(position));
                }
            }
        });
        // Height 0 with weight 1 makes the list fill the space under the search row.
        addView(resultsList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change made while settingText is true, or while paused, is ignored.
                if (active && !settingText) {
                    // The text is trimmed first, so "  ab " counts as 2 characters and only clears
                    // the list.
                    search(s.toString().trim());
                }
            }
        });
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnAddressChangeListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Puts the address into the edit field without searching, and clears the old results.
     */
    public void setSearchAddress(Address address) {
        cancelSearch();
        adapter.clear();
        settingText = true;
        // A null address empties the field.
        searchEdit.setText(address != null ? address.toString() : "");
        settingText = false;
        // Moves the cursor to the end, so further typing extends the address.
        searchEdit.setSelection(searchEdit.length());
    }

    public void resume() {
        active = true;
    }

    /**
     * Cancels a running search and ignores typing until resume.
     */
    public void pause() {
        active = false;
        cancelSearch();
    }

    private void search(String text) {
        cancelSearch();
        // Shorter text only clears the results; e.g. "Ma" clears, "Mai" starts a search.
        if (text.length() < 3) {
            adapter.clear();
            return;
        }
        searchTask = new SearchTask();
        searchTask.execute(text);
    }

    private void cancelSearch() {
        if (searchTask != null) {
            // A cancelled AsyncTask does not call onPostExecute, so its results never reach the
            // list.
            searchTask.cancel(true);
            searchTask = null;
        }
    }
}
