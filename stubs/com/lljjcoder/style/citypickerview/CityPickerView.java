// Stands in for com.lljjcoder.style.citypickerview.CityPickerView (citypickerview, which no registry serves):
// a plain dialog with three wheels (province, city, district) over the data of CityListLoader.
// "确定" reports the chosen three; "取消" or closing the dialog reports a cancel. Only the members the app uses.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.utils.CityListLoader;

import java.util.List;

public class CityPickerView {

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
        CityListLoader.getInstance().loadProData(context);
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        final List<ProvinceBean> provinces = CityListLoader.getInstance().getProListData();
        final NumberPicker provinceWheel = new NumberPicker(context);
        final NumberPicker cityWheel = new NumberPicker(context);
        final NumberPicker districtWheel = new NumberPicker(context);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker wheel : new NumberPicker[] {provinceWheel, cityWheel, districtWheel}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }

        fill(provinceWheel, provinces, indexOf(provinces, config.getDefaultProvinceName()), config.isProvinceCyclic());
        final List<CityBean> startCities = provinces.get(provinceWheel.getValue()).getCityList();
        fill(cityWheel, startCities, indexOf(startCities, config.getDefaultCityName()), config.isCityCyclic());
        List<DistrictBean> startDistricts = startCities.get(cityWheel.getValue()).getCityList();
        fill(districtWheel, startDistricts, indexOf(startDistricts, config.getDefaultDistrict()), config.isDistrictCyclic());

        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                List<CityBean> cities = provinces.get(newVal).getCityList();
                fill(cityWheel, cities, 0, config.isCityCyclic());
                fill(districtWheel, cities.get(0).getCityList(), 0, config.isDistrictCyclic());
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                List<CityBean> cities = provinces.get(provinceWheel.getValue()).getCityList();
                fill(districtWheel, cities.get(newVal).getCityList(), 0, config.isDistrictCyclic());
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(config.getTitle())
                .setView(wheels)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        ProvinceBean province = provinces.get(provinceWheel.getValue());
                        CityBean city = province.getCityList().get(cityWheel.getValue());
                        DistrictBean district = city.getCityList().get(districtWheel.getValue());
                        if (listener != null) {
                            listener.onSelected(province, city, district);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /** Shows {@code items} on {@code wheel} with {@code selected} chosen. */
    private static void fill(NumberPicker wheel, List<?> items, int selected, boolean cyclic) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).toString();
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setWrapSelectorWheel(cyclic);
        wheel.setValue(selected);
    }

    /** Index of the item named {@code name}, or 0 when there is none. */
    private static int indexOf(List<?> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).toString().equals(name)) {
                return i;
            }
        }
        return 0;
    }
}
