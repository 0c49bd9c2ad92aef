/*
 * Binds users to item_relation_list rows showing name, head image and description. It keeps the
 * list object it is given, so the owner's changes show after a notify call.
 */
package tv.teldetia.VideoShop.fragments.person.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.teldetia.VideoShop.R;
import tv.teldetia.VideoShop.bean.UserInfoBean;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserListHolder> {
  private LayoutInflater inflater;
  /**
   * The empty list made here is replaced by the constructor's argument.
   */
  private List<UserInfoBean> users = new ArrayList<>();

  public UserListAdapter(Context context, List<UserInfoBean> users) {
    inflater = LayoutInflater.from(context);
    this.users = users;
  }

  @Override
  public int getItemCount() {
    // A null list is shown as zero rows instead of throwing.
    return users == null ? 0 : users.size();
  }

  @Override
  public void onBindViewHolder(UserListHolder holder,  int position) {
    UserInfoBean item = users.get(position);
    holder.name.setText(item.getName());
    holder.head.setImageURI(item.getHeadImage());
    holder.desc.setText(item.getDesc());
  }

  @Override
  public UserListHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
    // Inflated with no parent, so layout_ attributes on the item's root view are not applied.
    View convertView = inflater.inflate(R.layout.item_relation_list, null);
    return new UserListHolder(convertView);
  }

  static class UserListHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView head;
    TextView name;
    TextView desc;

    public UserListHolder(View itemView) {
      super(itemView);
      head = (SimpleDraweeView) itemView.findViewById(R.id.item_stars_head);
      name = (TextView) itemView.findViewById(R.id.item_stars_name);
      desc = (TextView) itemView.findViewById(R.id.item_stars_desc);
    }
  }
}
