// Stands in for com.amap.api.services.poisearch.PoiSearch (AMap search SDK; the served jar needs AMap's
// servers, which can't be had here). It searches the small list of places in poi_data.json beside this class
// (around Longgang, Shenzhen, plus a few far ones): by keyword (in the name or the address) and within the
// bound's radius, nearest first, one page at a time. The result comes on the main thread to
// onPoiSearched(result, 1000), 1000 being the API's success code. Only the members the app uses.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static List<JSONObject> places;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** What to look for, and which page of the answer to give. */
    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * @param query    words that the place's name or address must hold ("" for any place)
         * @param category the kind of place; the places of this stand-in have no kind, so it narrows nothing
         * @param city     the city the place must be in ("" for any city)
         */
        public Query(String query, String category, String city) {
            this.queryString = query == null ? "" : query;
            this.category = category;
            this.city = city == null ? "" : city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** The page asked for, from 1. */
        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public String toString() {
            return "Query{" + queryString + ", city=" + city + ", page " + pageNum + " of size " + pageSize + "}";
        }
    }

    /** A circle around {@code center}, {@code radiusInMeters} wide. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Searches, and gives the page to the listener on the main thread. */
    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        final PoiResult result = search();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private PoiResult search() {
        List<PoiItem> found = new ArrayList<>();
        for (JSONObject p : places()) {
            String title = p.optString("title");
            String address = p.optString("address");
            String city = p.optString("city");
            if (!title.contains(query.queryString) && !address.contains(query.queryString)) {
                continue;
            }
            if (!query.city.isEmpty() && !city.startsWith(query.city)) {
                continue;
            }
            LatLonPoint point = new LatLonPoint(p.optDouble("lat"), p.optDouble("lng"));
            int distance = -1;
            if (bound != null) {
                distance = (int) Math.round(metres(bound.center, point));
                if (distance > bound.radiusInMeters) {
                    continue;
                }
            }
            found.add(new PoiItem(title, address, point, p.optString("province"), city, p.optString("district"), distance));
        }
        Collections.sort(found, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Integer.compare(a.getDistance(), b.getDistance());
            }
        });
        int size = Math.max(query.pageSize, 1);
        int from = Math.max(query.pageNum - 1, 0) * size;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.add(found.get(i));
        }
        return new PoiResult(query, page, (found.size() + size - 1) / size);
    }

    /** Great-circle distance in metres. */
    private static double metres(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static synchronized List<JSONObject> places() {
        if (places == null) {
            try (InputStream in = PoiSearch.class.getResourceAsStream("poi_data.json")) {
                if (in == null) {
                    throw new IllegalStateException("poi_data.json is missing from the class path");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
                places = list;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read poi_data.json", e);
            }
        }
        return places;
    }
}
