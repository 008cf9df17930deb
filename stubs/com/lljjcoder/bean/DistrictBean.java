// Stands in for com.lljjcoder.bean.DistrictBean (citypickerview, which no registry serves): a district (区/县).
package com.lljjcoder.bean;

public class DistrictBean {

    private final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
