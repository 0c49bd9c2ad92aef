// Stand-in for the wheel address picker library (com.github.wzq.wheel): process-wide region
// tree, filled by the app at start and read by every picker.
package com.github.wzq.wheel.data;

import java.util.ArrayList;
import java.util.List;

import com.github.wzq.wheel.models.Region;

public class ProvinceCache {
    private static final ProvinceCache INSTANCE = new ProvinceCache();
    private volatile List<Region> provinces = new ArrayList<>();

    public static ProvinceCache getInstance() {
        return INSTANCE;
    }

    public List<Region> getProvinces() {
        return provinces;
    }

    public void setProvinces(List<Region> provinces) {
        this.provinces = provinces == null ? new ArrayList<Region>() : provinces;
    }
}
