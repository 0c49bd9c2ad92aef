/*
 * Gson-mapped, Serializable address record. Each @SerializedName fixes the JSON key, so a Java
 * field can be renamed without touching the wire format, but a changed key stops that field from
 * parsing. The accessors are plain and validate nothing.
 */
package tv.teldetia.VideoShop.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable lets a whole address be put in an Intent or Bundle extra.
 */
public class AddressBean implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("receiver_name")
    private String receiverName;
    @SerializedName("phone")
    private String phone;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;
    @SerializedName("county")
    private String county;
    /**
     * Kept as a String even though it is a code, so leading zeros from the server survive.
     */
    @SerializedName("county_code")
    private String countyCode;
    @SerializedName("address")
    private String address;
    /**
     * An int flag; when the key is missing, Gson leaves it at 0, which is not the value the note
     * marks as default.
     */
    @SerializedName("type")
    private int type; // 1 = 默认地址

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getReceiverName() { return receiverName; }
    public void setReceiverName(String receiverName) { this.receiverName = receiverName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCounty() { return county; }
    public void setCounty(String county) { this.county = county; }
    public String getCountyCode() { return countyCode; }
    public void setCountyCode(String countyCode) { this.countyCode = countyCode; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
