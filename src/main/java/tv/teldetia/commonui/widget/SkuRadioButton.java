package tv.teldetia.commonui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.commonui.R;

public class SkuRadioButton extends RadioButton {

    public SkuRadioButton(Context context) {
        this(context, null);
    }

    public SkuRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkuRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Removing the button drawable leaves the background selector as the only sign of the
        // checked state.
        setButtonDrawable(null);
        setBackgroundResource(R.drawable.selector_rdbtn);

        setTextColor(getResources().getColorStateList(R.color.color_rdbtn_txt));
        // The one-argument setTextSize uses sp units.
        setTextSize(12);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // RadioGroup params let a RadioGroup keep them when the button is added without explicit
        // params.
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(dpToPx(context, 68), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dpToPx(context, 5);
        lp.rightMargin = dpToPx(context, 5);
        setLayoutParams(lp);
        setSingleLine();
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 68dp at
        // density 1.5 gives 102.5, which becomes 102; 5dp at density 2.75 gives 14.25, which
        // becomes 14.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse rounding: 102px at density 1.5 gives 68.5, which becomes 68.
        return (int) (px / scale + 0.5f);
    }
}
