/*
 * Draws a header for the signed-in user with setData, and a click on any of its three parts starts
 * an edit. A name or description click opens a dialog holding the current text. Confirming trims
 * the text and sends it through UserManager. On success the returned name and description are
 * copied into the cached own user, the cache is written, the header is redrawn and an empty RxBus
 * event is posted for other screens. An avatar click hands off to AlbumLauncher.
 */
package tv.teldetia.VideoShop.business.user.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import framework.event.RxBus;
import framework.event.payload.VoidPayload;
import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.UserManager;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.bean.UserInfoBean;
import tv.teldetia.VideoShop.service.AlbumLauncher;

/**
 * Profile header: avatar, name and description. Tapping the name or the description edits it on
 * the server; the avatar opens the album with a square crop and becomes the new avatar.
 */
public class UserHeaderView extends LinearLayout {
    private final SimpleDraweeView head;
    private final TextView name;
    private final TextView desc;

    public UserHeaderView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_user_header, this, true);
        head = (SimpleDraweeView) findViewById(R.id.user_header_head);
        name = (TextView) findViewById(R.id.user_header_name);
        desc = (TextView) findViewById(R.id.user_header_desc);
        head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumLauncher.getInstance().changeAvatar(getContext());
            }
        });
        name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the text shown now, not from the cache.
                edit(R.string.user_edit_name, name.getText().toString(), true);
            }
        });
        desc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit(R.string.user_edit_desc, desc.getText().toString(), false);
            }
        });
    }

    /**
     * A null user leaves what is shown untouched.
     */
    public void setData(UserInfoBean user) {
        if (user == null) {
            return;
        }
        head.setImageURI(user.getHeadImage());
        name.setText(user.getName());
        desc.setText(user.getDesc());
    }

    private void edit(int title, String current, final boolean isName) {
        final EditText input = new EditText(getContext());
        input.setId(R.id.user_header_edit);
        input.setText(current);
        new AlertDialog.Builder(getContext()).setTitle(title).setView(input)
                .setNegativeButton(R.string.user_edit_cancel, null)
                .setPositiveButton(R.string.user_edit_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed before saving, so "  Ann  " is sent as "Ann".
                        save(input.getText().toString().trim(), isName);
                    }
                }).show();
    }

    private void save(String text, boolean isName) {
        // An empty name is dropped without a request, while an empty description is sent and
        // clears it.
        if (text.isEmpty() && isName) {
            return;
        }
        ApiObserver<UserInfoBean> observer = new ApiObserver<UserInfoBean>(new ResultCallback<UserInfoBean>() {
            @Override
            public void onResult(UserInfoBean updated) {
                // The cached user keeps its token; only the edited fields change.
                UserInfoBean me = UserInfoBean.getMySelfUserInfo();
                if (me != null) {
                    me.setName(updated.getName());
                    me.setDesc(updated.getDesc());
                    // Written back so later getMySelfUserInfo reads return the new name and
                    // description.
                    UserInfoBean.writeToCache(me);
                    setData(me);
                }
                // Posted even when no own user is cached, so listeners are told either way.
                RxBus.getInstance().post(new VoidPayload());
            }
        }, getContext());
        // The view's context must be an RxAppCompatActivity; with any other context this cast
        // throws.
        UserManager manager = UserManager.getInstance((RxAppCompatActivity) getContext());
        if (isName) {
            manager.updateName(text, observer);
        } else {
            manager.updateDescription(text, observer);
        }
    }
}
