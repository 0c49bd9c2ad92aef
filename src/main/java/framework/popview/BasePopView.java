/*
 * A RelativeLayout base for pop-up content that keeps its creating Context and an optional hosting
 * PopupWindow, and gives subclasses one dismiss that works whether the view is shown in a window
 * or inline.
 */
package framework.popview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class BasePopView extends RelativeLayout{

    protected Context context;

    protected PopupWindow popupWindow;

    public BasePopView(Context context) {
        super(context);
        this.context = context;
    }

    public BasePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BasePopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * With a window attached, it is closed only if showing and the view's own visibility is left
     * as is; with none attached, the view is set to GONE.
     */
    public void dismiss() {
        if (popupWindow != null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        }else {
            setVisibility(GONE);
        }
    }

    public void setPopupWindow(PopupWindow popupWindow){
        this.popupWindow = popupWindow;
    }

}
