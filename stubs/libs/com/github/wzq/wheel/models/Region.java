// Stand-in for the wheel address picker library (com.github.wzq.wheel): one region of the
// province > city > district tree the picker shows; code is the decimal region code.
package com.github.wzq.wheel.models;

import java.util.ArrayList;
import java.util.List;

public class Region {
    private final String code;
    private final String name;
    private final List<Region> children = new ArrayList<>();

    public Region(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<Region> getChildren() {
        return children;
    }
}
