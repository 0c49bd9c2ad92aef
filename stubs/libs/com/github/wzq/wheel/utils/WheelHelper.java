// Stand-in for the wheel address picker library (com.github.wzq.wheel): three linked wheels
// (province, city, district) over the regions in ProvinceCache; changing one wheel refills the
// wheels after it.
package com.github.wzq.wheel.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.github.wzq.wheel.data.ProvinceCache;
import com.github.wzq.wheel.models.Address;
import com.github.wzq.wheel.models.Region;
import com.github.wzq.wheel.views.WheelView;

public class WheelHelper {
    public static final int TYPE_PROVINCE = 0;
    public static final int TYPE_CITY = 1;
    public static final int TYPE_DISTRICT = 2;

    private final List<Region> provinces;
    private final WheelView[] wheels = new WheelView[3];
    private final LinearLayout view;

    /** dataName names another region set; only the default one (null) exists here. */
    public WheelHelper(Context context, String dataName) {
        provinces = ProvinceCache.getInstance().getProvinces();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        int height = (int) (180 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < wheels.length; i++) {
            final int next = i + 1;
            wheels[i] = new WheelView(context);
            wheels[i].setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    fill(next);
                }
            });
            view.addView(wheels[i], new LinearLayout.LayoutParams(0, height, 1f));
        }
        fill(TYPE_PROVINCE);
    }

    public View getView() {
        return view;
    }

    /** Selects the named region on one wheel; a name that wheel does not hold is ignored. */
    public void setCurrent(int type, String value) {
        List<Region> regions = regions(type);
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).getName().equals(value)) {
                wheels[type].setCurrentItem(i);
                return;
            }
        }
    }

    public Address getCurrent() {
        Address address = new Address();
        Region province = current(TYPE_PROVINCE), city = current(TYPE_CITY), district = current(TYPE_DISTRICT);
        address.setProvince(province == null ? "" : province.getName());
        address.setCity(city == null ? "" : city.getName());
        address.setDistrict(district == null ? "" : district.getName());
        address.setCode(district == null ? 0 : Integer.parseInt(district.getCode()));
        return address;
    }

    private void fill(int type) {
        if (type > TYPE_DISTRICT) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (Region region : regions(type)) {
            names.add(region.getName());
        }
        wheels[type].setItems(names);
        fill(type + 1);
    }

    private List<Region> regions(int type) {
        if (type == TYPE_PROVINCE) {
            return provinces;
        }
        Region parent = current(type - 1);
        return parent == null ? Collections.<Region>emptyList() : parent.getChildren();
    }

    private Region current(int type) {
        List<Region> regions = regions(type);
        int index = wheels[type].getCurrentItem();
        return index < regions.size() ? regions.get(index) : null;
    }
}
