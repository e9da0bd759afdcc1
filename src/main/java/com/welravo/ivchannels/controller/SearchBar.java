package com.welravo.ivchannels.controller;

import android.support.v7.widget.SearchView;

/**
 * The search field of a screen's toolbar, as AppUtils.setupSearchBar sets it up.
 */
public class SearchBar {

    public final SearchView searchView;

    public SearchBar(SearchView searchView) {
        this.searchView = searchView;
    }
}
