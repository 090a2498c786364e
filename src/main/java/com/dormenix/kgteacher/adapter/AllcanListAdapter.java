/*
 * Binds camera records to rows: records flagged as foot or empty get plain spacer or empty-state
 * layouts, and all others get a camera row with a live video surface. Each camera row holder owns
 * one AcVideoPlayController tied to its TextureView. For an online camera, tapping play hides the
 * cover and icon and passes that controller, the lens id and the position to the
 * PlayClickListener, which is left to start the stream. The adapter keeps one spinner reference,
 * mPB, pointing at the row tapped last, so the host can show or hide it through showPB and
 * setPBGone.
 */
package com.dormenix.kgteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.allcam.surveillance.media.AcVideoPlayController;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.bean.CameraInfo;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.util.List;

public class AllcanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * View type codes returned by getItemViewType and mapped to layouts in onCreateViewHolder; any
   * code other than item or empty falls through to the foot layout.
   */
  private static final int TYPE_ITEM = 0;
  private static final int TYPE_FOOT = 1;
  private static final int TYPE_EMPTY = 2;

  private Context context;
  private List<CameraInfo.ResData> cameras;

  private PlayClickListener listener;

  /**
   * Spinner of the row whose play button was tapped last; stays null until the first tap.
   */
  private View mPB;

  public AllcanListAdapter(Context context, PlayClickListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * Stores the caller's list itself rather than a copy and rebinds every row.
   */
  public void setData(List<CameraInfo.ResData> cameras) {
    this.cameras = cameras;
    notifyDataSetChanged();
  }

  /**
   * Needs setData to have supplied a list that contains this position.
   */
  public CameraInfo.ResData getItem(int position) {
    return cameras.get(position);
  }

  /**
   * Does nothing until a play tap has recorded a spinner in mPB.
   */
  public void setPBGone() {
    if (mPB != null) {
      mPB.setVisibility(View.GONE);
    }
  }

  public void showPB() {
    if (mPB != null) {
      mPB.setVisibility(View.VISIBLE);
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (viewType == TYPE_ITEM) {
      return new VHItem(LayoutInflater.from(context).inflate(R.layout.allcan_list_item, parent, false));
    } else if (viewType == TYPE_EMPTY) {
      return new VHEmpty(LayoutInflater.from(context).inflate(R.layout.empty_view, parent, false));
    } else {
      return new VHFoot(LayoutInflater.from(context).inflate(R.layout.space_view, parent, false));
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof VHItem) {
      // Here the list's own position is used directly, because foot and empty records also occupy
      // list slots.
      final CameraInfo.ResData camera = this.cameras.get(position);
      VHItem vhItem = (VHItem) holder;
      vhItem.titleTV.setText(camera.getPositionName());

      ImageView iv = vhItem.defaultIV;
      ImageView playIV = vhItem.playIV;
      // Reset on every bind because holders are recycled. A row that was played last had its cover
      // and play icon hidden, and its controller's stream is stopped.
      playIV.setVisibility(View.VISIBLE);
      iv.setVisibility(View.VISIBLE);
      // The row's spinner is also hidden on bind, so it shows again only when the host calls
      // showPB after a play tap.
      vhItem.playController.stop();

      ImageView fullScreenIV = vhItem.fullScreenIV;
      final View pb = vhItem.mPB;
      pb.setVisibility(View.GONE);

      // Only the exact string "1" counts as online; any other value, including null, takes the
      // offline branch with no play action.
      if (TextUtils.equals("1", camera.getCameraStatus())) {
        vhItem.flagIV.setColorFilter(ContextCompat.getColor(context, R.color._64CEA0));
        playIV.setImageResource(R.drawable.icon_play_browth);
        // The listener keeps the position from bind time and this row's own controller, so the
        // host receives the controller whose surface is on screen.
        playIV.setOnClickListener(new OnPlayClick(iv, playIV, pb, camera.getLensId(), position, vhItem.playController));

        fullScreenIV.setVisibility(View.VISIBLE);

        fullScreenIV.setOnClickListener(new OnFullClick(position));

        ImageLoadUtil.display(context, iv, R.drawable.icon_baby_online);
      } else {
        // The listener is cleared so that a recycled row that was online before cannot start a
        // stream for an offline camera.
        playIV.setOnClickListener(null);
        playIV.setImageResource(R.drawable.icon_camera_offline);

        fullScreenIV.setVisibility(View.GONE);

        vhItem.flagIV.setColorFilter(ContextCompat.getColor(context, R.color._FF0000));

        iv.setImageResource(android.R.color.darker_gray);
      }
    }
  }

  @Override
  public int getItemCount() {
    return this.cameras == null ? 0 : cameras.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The foot flag is checked first, so a record flagged as both foot and empty renders as foot.
    CameraInfo.ResData data = this.cameras.get(position);
    if (data.isFoot()) {
      return TYPE_FOOT;
    } else if (data.isEmpty()) {
      return TYPE_EMPTY;
    } else {
      return TYPE_ITEM;
    }
  }

  private class VHItem extends RecyclerView.ViewHolder {
    private TextView titleTV;
    private ImageView fullScreenIV, defaultIV, playIV, flagIV;
    private View mPB;
    private AcVideoPlayController playController;

    VHItem(View v) {
      super(v);

      titleTV = v.findViewById(R.id.title_tv);
      TextureView playerSurface = v.findViewById(R.id.player_surface);
      fullScreenIV = v.findViewById(R.id.btn_fullscreen);
      mPB = v.findViewById(R.id.progress_bar);
      defaultIV = v.findViewById(R.id.default_iv);
      playIV = v.findViewById(R.id.play_iv);
      flagIV = v.findViewById(R.id.flag_iv);

      // Created once per holder and reused across binds, which is why onBindViewHolder stops it
      // before showing a new record.
      playController = new AcVideoPlayController();
      playController.init(playerSurface);
    }
  }

  private class VHFoot extends RecyclerView.ViewHolder {

    public VHFoot(View v) {
      super(v);
    }
  }

  private class VHEmpty extends RecyclerView.ViewHolder {

    public VHEmpty(View v) {
      super(v);
    }
  }

  private class OnPlayClick implements View.OnClickListener {
    private View defaultView, playView, pb;
    private String lensId;

    //播放控制器
    private AcVideoPlayController playController;

    private int position;

    public OnPlayClick(View defaultView, View playView, View pb, String lensId, int position,
                       AcVideoPlayController playController) {
      this.defaultView = defaultView;
      this.playView = playView;
      this.pb = pb;
      this.lensId = lensId;
      this.position = position;
      this.playController = playController;
    }

    @Override
    public void onClick(View v) {
      defaultView.setVisibility(View.GONE);
      playView.setVisibility(View.GONE);

      // The old row's spinner is hidden before mPB moves to this row; without that step, a spinner
      // from an earlier tap could stay visible after mPB no longer points at it.
      setPBGone();
      mPB = pb;

      if (listener != null) {
        listener.itemClick(playController, lensId, position);
      }
    }
  }

  private class OnFullClick implements View.OnClickListener {
    private int index;

    public OnFullClick(int position) {
      this.index = position;
    }

    @Override
    public void onClick(View v) {
      if (listener != null) {
        listener.fullClick(index);
      }
    }
  }

  /**
   * Callbacks from the camera rows; positions are list indexes taken at bind time.
   */
  public interface PlayClickListener {
    void itemClick(AcVideoPlayController playController, String lensId, int position);

    void fullClick(int position);
  }
}
