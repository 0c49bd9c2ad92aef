/*
 * Inflates view_user_reward and fills its two lines once, from the account passed to the
 * constructor; there is no setter, so new figures need a new view. Both amounts are turned into
 * strings and formatted by FormatUtil.formatPrice before going into their format strings.
 */
package tv.teldetia.VideoShop.business.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.entity.response.ProfileResponse;
import tv.teldetia.VideoShop.util.FormatUtil;

/**
 * A creator's account: balance and total income (amounts in cents).
 */
public class UserRewardView extends LinearLayout {

    /**
     * account must not be null, since both of its values are read during construction.
     */
    public UserRewardView(Context context, ProfileResponse.AccountBean account) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_user_reward, this, true);
        ((TextView) findViewById(R.id.user_reward_balance)).setText(getResources().getString(
                R.string.user_reward_balance, FormatUtil.formatPrice("" + account.getBalance())));
        ((TextView) findViewById(R.id.user_reward_income)).setText(getResources().getString(
                R.string.user_reward_income, FormatUtil.formatPrice("" + account.getIncome())));
    }
}
