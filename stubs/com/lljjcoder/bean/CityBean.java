// Stands in for com.lljjcoder.bean.CityBean (citypickerview, which no registry serves): a city and its districts.
package com.lljjcoder.bean;

import java.util.List;

public class CityBean {

    private final String name;
    private final List<DistrictBean> cityList;

    public CityBean(String name, List<DistrictBean> cityList) {
        this.name = name;
        this.cityList = cityList;
    }

    public String getName() {
        return name;
    }

    /** The districts of the city. */
    public List<DistrictBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
