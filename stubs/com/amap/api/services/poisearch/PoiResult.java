// Stands in for com.amap.api.services.poisearch.PoiResult (AMap search SDK; the served jar needs AMap's
// servers, which can't be had here): one page of a PoiSearch. Only the members the app reads.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {

    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;
    private final int pageCount;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount) {
        this.query = query;
        this.pois = pois;
        this.pageCount = pageCount;
    }

    /** The query this page answers. */
    public PoiSearch.Query getQuery() {
        return query;
    }

    /** The places of this page, nearest first. */
    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    /** How many pages all the places found fill. */
    public int getPageCount() {
        return pageCount;
    }
}
