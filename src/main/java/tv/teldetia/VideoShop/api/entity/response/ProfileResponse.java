/*
 * Signed-in user's profile as parsed by Gson: the user, order counts by state, account amounts and
 * the number of liked videos. The nested beans have getters only and are filled by Gson through
 * their fields.
 */
package tv.teldetia.VideoShop.api.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tv.teldetia.VideoShop.bean.UserInfoBean;

public class ProfileResponse implements Serializable {
    @SerializedName("user")
    private UserInfoBean user;
    /**
     * order and account are null when absent from the JSON, so check them before reading counts or
     * amounts.
     */
    @SerializedName("order")
    private OrderBean order;
    @SerializedName("account")
    private AccountBean account;
    /**
     * A missing key leaves this at 0 rather than null.
     */
    @SerializedName("liked_video_num")
    private int liked_video_num;

    public UserInfoBean getUser() { return user; }
    public void setUser(UserInfoBean user) { this.user = user; }
    public OrderBean getOrder() { return order; }
    public void setOrder(OrderBean order) { this.order = order; }
    public AccountBean getAccount() { return account; }
    public void setAccount(AccountBean account) { this.account = account; }
    public int getLiked_video_num() { return liked_video_num; }
    public void setLiked_video_num(int liked_video_num) { this.liked_video_num = liked_video_num; }

    /** 各状态订单数 */
    public static class OrderBean implements Serializable {
        /**
         * The four keys match the type names OrderApi.getOrders lists: unpaid, paid, exporting,
         * delivered.
         */
        @SerializedName("unpaid")
        private int unpaid;
        @SerializedName("paid")
        private int paid;
        @SerializedName("exporting")
        private int exporting;
        @SerializedName("delivered")
        private int delivered;

        public int getUnpaid() { return unpaid; }
        public int getPaid() { return paid; }
        public int getExporting() { return exporting; }
        public int getDelivered() { return delivered; }
    }

    /** 账户(分) */
    public static class AccountBean implements Serializable {
        @SerializedName("balance")
        private int balance;
        @SerializedName("income")
        private int income;

        public int getBalance() { return balance; }
        public int getIncome() { return income; }
    }
}
