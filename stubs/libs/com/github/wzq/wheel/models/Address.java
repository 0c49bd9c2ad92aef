// Stand-in for the wheel address picker library (com.github.wzq.wheel): the picked region
// (province, city, district names and the district's code).
package com.github.wzq.wheel.models;

public class Address {
    private String province;
    private String city;
    private String district;
    private int code;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
