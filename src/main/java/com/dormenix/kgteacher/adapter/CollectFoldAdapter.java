/*
 * Shows collection folders as rows with a name and a thumbnail taken from the folder's first image
 * URL. A tapped row reports its folder's name, id and the thumbnail URL it built to the
 * FolderClick callback.
 */
package com.dormenix.kgteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.bean.CollectFolderInfo;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.util.List;

public class CollectFoldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private FolderClick folderClick;

  private List<CollectFolderInfo.FolderInfo> folderInfos;

  public CollectFoldAdapter(Context context, FolderClick folderClick) {
    this.context = context;

    this.folderClick = folderClick;
  }

  public void setData(List<CollectFolderInfo.FolderInfo> folderInfos) {
    this.folderInfos = folderInfos;
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Every row uses one layout, since getItemViewType is not overridden.
    return new VHItem(LayoutInflater.from(context).inflate(R.layout.item_collect_info, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof VHItem) {
      CollectFolderInfo.FolderInfo folderInfo = this.folderInfos.get(position);
      VHItem vhItem = (VHItem) holder;
      vhItem.nameTV.setText(folderInfo.getFolderName());

      // Stays null when the folder has no images, so the click callback then receives a null
      // image.
      String image = null;
      if (folderInfo.getImageUrlList() == null || folderInfo.getImageUrlList().length == 0) {
        vhItem.picIV.setImageResource(R.drawable.icon_area_camera);
      } else {
        // Only the first URL is used as the cover.
        String imageUrl = folderInfo.getImageUrlList()[0];

        // A URL that already carries a video snapshot query has that query cut off and a fixed one
        // appended, e.g. "a/b.mp4?x-oss-process=video/snapshot,t_0" becomes
        // "a/b.mp4?x-oss-process=video/snapshot,t_1000,f_jpg,w_120,h_120".
        if (imageUrl.contains("x-oss-process=video/snapshot")) {
          image = imageUrl.substring(0, imageUrl.indexOf("?x-oss-process"));
          image = image.concat("?x-oss-process=video/snapshot,t_1000,f_jpg,w_120,h_120");
        } else {
          // Any other URL gets an image resize query appended as is, so "a/b.jpg" becomes
          // "a/b.jpg?x-oss-process=image/resize,m_fill,h_120,w_120/rounded-corners,r_10/format,webp".
          image = imageUrl.concat("?x-oss-process=image/resize,m_fill,h_120,w_120/rounded-corners,r_10/format,webp");
        }

        ImageLoadUtil.displayErr(context, vhItem.picIV, image);
      }

      // The listener is replaced on each bind, so a recycled row reports the folder it currently
      // shows.
      holder.itemView.setOnClickListener(new ItemClick(folderInfo.getFolderName(), folderInfo.getId(), image));
    }
  }

  @Override
  public int getItemCount() {
    // Returns zero until setData supplies a list.
    return this.folderInfos == null ? 0 : this.folderInfos.size();
  }

  private class VHItem extends RecyclerView.ViewHolder {
    private TextView nameTV;
    private ImageView picIV;

    public VHItem(View v) {
      super(v);

      nameTV = v.findViewById(R.id.name_tv);
      picIV = v.findViewById(R.id.iv);
    }
  }

  private class ItemClick implements View.OnClickListener {
    private String name, id, image;

    public ItemClick(String name, String id, String image) {
      this.name = name;
      this.id = id;
      this.image = image;
    }

    @Override
    public void onClick(View v) {
      if (folderClick != null) {
        folderClick.folderClick(name, id, image);
      }
    }
  }

  public interface FolderClick {
    void folderClick(String name, String id, String image);
  }
}
