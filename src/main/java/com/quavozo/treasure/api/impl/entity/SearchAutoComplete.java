/*
 * Holds a list of autocomplete entries with the total count and session id as strings, like Page
 * but without the type parameter.
 */
package com.quavozo.treasure.api.impl.entity;

import java.util.List;

public class SearchAutoComplete {

    public String sum;

    public String sessionId;

    public List<SearchAutoCompleteInfo> list;

    @Override
    public String toString() {
        return "SearchAutoComplete [list=" + list + ", sessionId=" + sessionId
                + ", sum=" + sum + "]";
    }

}
