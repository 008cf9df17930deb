// Stands in for com.lljjcoder.style.citylist.utils.CityListLoader (citypickerview, which no registry serves).
// The provinces, cities and districts come from city_data.json beside this class (a small part of China).
package com.lljjcoder.style.citylist.utils;

import android.content.Context;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the province, city and district tree from city_data.json on the class path, once, and
 * keeps it as an unmodifiable list. This stub ignores every Context argument it is given, unlike
 * the library, which reads its city data from the app's assets through the Context.
 */
public class CityListLoader {

    private static final CityListLoader INSTANCE = new CityListLoader();

    private List<ProvinceBean> proListData;

    public static CityListLoader getInstance() {
        return INSTANCE;
    }

    /** Reads the provinces with their cities and districts, once. */
    public synchronized void loadProData(Context context) {
        if (proListData == null) {
            proListData = Collections.unmodifiableList(read());
        }
    }

    /** This stand-in keeps the cities inside the province tree, so they load with it. */
    public void loadCityData(Context context) {
        loadProData(context);
    }

    /** The provinces read by {@link #loadProData}; empty before it. */
    public synchronized List<ProvinceBean> getProListData() {
        return proListData == null ? Collections.<ProvinceBean>emptyList() : proListData;
    }

    private static List<ProvinceBean> read() {
        try (InputStream in = CityListLoader.class.getResourceAsStream("city_data.json")) {
            if (in == null) {
                throw new IllegalStateException("city_data.json is missing from the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONArray provinces = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            List<ProvinceBean> result = new ArrayList<>();
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                JSONArray cities = p.getJSONArray("city");
                List<CityBean> cityList = new ArrayList<>();
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject c = cities.getJSONObject(j);
                    JSONArray areas = c.getJSONArray("area");
                    List<DistrictBean> districts = new ArrayList<>();
                    for (int k = 0; k < areas.length(); k++) {
                        districts.add(new DistrictBean(areas.getString(k)));
                    }
                    cityList.add(new CityBean(c.getString("name"), districts));
                }
                result.add(new ProvinceBean(p.getString("name"), cityList));
            }
            return result;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read city_data.json", e);
        }
    }
}
