// Stands in for com.lljjcoder.Interface.OnCityItemClickListener (citypickerview, which no registry serves).
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

/** Told what the user chose in the city picker, or that the user closed it without choosing. */
public abstract class OnCityItemClickListener {

    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
