// Stands in for com.lljjcoder.citywheel.CityConfig (citypickerview, which no registry serves): how the city
// picker looks and which province, city and district it opens on. Only the members the app uses.
package com.lljjcoder.citywheel;

public class CityConfig {

    private final Builder builder;

    private CityConfig(Builder builder) {
        this.builder = builder;
    }

    public String getTitle() {
        return builder.title;
    }

    public boolean isProvinceCyclic() {
        return builder.provinceCyclic;
    }

    public boolean isCityCyclic() {
        return builder.cityCyclic;
    }

    public boolean isDistrictCyclic() {
        return builder.districtCyclic;
    }

    public String getDefaultProvinceName() {
        return builder.province;
    }

    public String getDefaultCityName() {
        return builder.city;
    }

    public String getDefaultDistrict() {
        return builder.district;
    }

    public static class Builder {
        private String title = "选择地区";
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private String province;
        private String city;
        private String district;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        /** The province shown first, by name. */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
