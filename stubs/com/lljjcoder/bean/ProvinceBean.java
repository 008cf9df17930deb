// Stands in for com.lljjcoder.bean.ProvinceBean (citypickerview, which no registry serves): a province and its cities.
package com.lljjcoder.bean;

import java.util.List;

public class ProvinceBean {

    private final String name;
    private final List<CityBean> cityList;

    public ProvinceBean(String name, List<CityBean> cityList) {
        this.name = name;
        this.cityList = cityList;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
