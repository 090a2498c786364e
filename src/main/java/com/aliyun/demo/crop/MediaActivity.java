/*
 * Lists the device's videos folder by folder, sends the one tapped to the trim screen and passes
 * the trimmed file's path back to the caller. onCreate wires the title toggle, the folder list and
 * the video grid, registers on EventBus and starts a VideoDataSource. onVideosLoaded fills the
 * folder list and shows the first folder; showFolder swaps the grid's videos. A grid tap starts
 * the trim screen for a result, and onActivityResult relays a successful one. Registration in
 * onCreate is paired with unregistration in onDestroy, and each CacheEvent between them repaints
 * the grid.
 */
package com.aliyun.demo.crop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.demo.crop.media.CacheEvent;
import com.aliyun.demo.crop.media.ImageFolderAdapter;
import com.aliyun.demo.crop.media.MediaInfo;
import com.aliyun.demo.crop.media.VideoDataSource;
import com.aliyun.demo.crop.media.VideoFolder;
import com.aliyun.video.common.utils.image.ImageLoaderImpl;
import com.aliyun.video.common.utils.image.ImageLoaderOptions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频选择：按文件夹列出本机视频，选中的视频交给 AliyunVideoCropActivity 裁剪；裁剪完成后把
 * result_type 4001 和 crop_path 返回给调用者。
 */
public class MediaActivity extends AppCompatActivity implements VideoDataSource.OnVideosLoadedListener {
    /**
     * onActivityResult checks this code, so only the trim screen's answer is relayed to the
     * caller.
     */
    private static final int REQUEST_CROP = 2001;
    /** The result type that tells the caller the video is in "crop_path". */
    public static final int RESULT_TYPE_CROP = 4001;

    private TextView titleView;
    private TextView emptyView;
    private ListView folderList;
    private ImageFolderAdapter folderAdapter;
    private VideoAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aliyun_svideo_activity_media);
        titleView = findViewById(R.id.aliyun_media_title);
        emptyView = findViewById(R.id.aliyun_media_empty);
        folderList = findViewById(R.id.aliyun_media_folders);
        GridView grid = findViewById(R.id.aliyun_media_grid);

        findViewById(R.id.aliyun_media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title names the folder shown; tapping it opens or closes the folder list.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no folders loaded the list stays shut. folderAdapter is assigned further
                // down, but no tap can arrive before onCreate returns.
                if (folderAdapter.getCount() > 0) {
                    folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        folderAdapter = new ImageFolderAdapter(this);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(position);
            }
        });

        videoAdapter = new VideoAdapter(this);
        grid.setAdapter(videoAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startCrop(videoAdapter.getItem(position));
            }
        });

        // Registered before loading starts. EventBus skips subscribers that are not registered, so
        // a CacheEvent posted before this would never reach onCacheEvent.
        EventBus.getDefault().register(this);
        // The object is not kept. This activity implements OnVideosLoadedListener and gets the
        // folders back in onVideosLoaded.
        new VideoDataSource(this, this);
    }

    @Override
    public void onVideosLoaded(List<VideoFolder> imageFolders) {
        folderAdapter.refreshData(imageFolders);
        // With no folders the empty view shows, and the title and the grid keep their initial
        // state. showFolder(0) would ask for an item that does not exist.
        if (imageFolders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            showFolder(0);
        }
    }

    /**
     * index must be a valid position in folderAdapter. The grid takes the folder's own list, not a
     * copy, and the folder list closes after a choice.
     */
    private void showFolder(int index) {
        VideoFolder folder = folderAdapter.getItem(index);
        folderAdapter.setSelectIndex(index);
        titleView.setText(folder.getName());
        videoAdapter.setVideos(folder.getImages());
        folderList.setVisibility(View.GONE);
    }

    /** Opens the trim screen with this screen's settings (ratio, minimum length) and the video. */
    private void startCrop(MediaInfo video) {
        Intent intent = new Intent(this, AliyunVideoCropActivity.class);
        // The caller's extras are copied first, so the path put next overrides any "video_path"
        // the caller passed.
        intent.putExtras(getIntent());
        intent.putExtra("video_path", video.getFilePath());
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled trim leaves the list open to choose again.
        if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            // Only result_type and crop_path go back; any other extra the trim screen returned is
            // dropped. crop_path is null if the trim screen left it out.
            Intent result = new Intent();
            result.putExtra("result_type", RESULT_TYPE_CROP);
            result.putExtra("crop_path", data.getStringExtra("crop_path"));
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /** Thumbnails made in the background by VideoDataSource are shown once ready. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Redraws every visible cell, so getView asks the loader again for each thumbnail path.
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so that EventBus drops its reference to this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The videos of the folder shown: a thumbnail and the length (m:ss) of each. */
    private static class VideoAdapter extends BaseAdapter {
        private final Context context;
        /**
         * Starts empty, so getCount is 0 until the first folder is shown.
         */
        private List<MediaInfo> videos = new ArrayList<>();

        VideoAdapter(Context context) {
            this.context = context;
        }

        void setVideos(List<MediaInfo> videos) {
            this.videos = videos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public MediaInfo getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the video's own id, not its position.
            return videos.get(position).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled cell is reused; only its text and image are replaced below.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.aliyun_media_grid_item, parent, false);
            }
            MediaInfo video = getItem(position);
            // The duration is in milliseconds, and integer division drops the remainder. For
            // example, 125400 ms gives 125 s, shown as "2:05". Minutes do not roll into hours:
            // 3725000 ms shows "62:05".
            int seconds = video.getDuration() / 1000;
            ((TextView) view.findViewById(R.id.aliyun_media_duration))
                    .setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            // Thumbnails are loaded at 180 by 180, with the same gray shown while loading and on
            // failure. A new loader is made for every cell.
            ImageLoaderOptions.Builder options = new ImageLoaderOptions.Builder();
            options.override(180, 180);
            options.placeholder(R.color.qupai_gray_0x4d);
            options.error(R.color.qupai_gray_0x4d);
            new ImageLoaderImpl().loadImage(context, video.getThumbnailPath(), options.build())
                    .into((ImageView) view.findViewById(R.id.aliyun_media_thumb));
            return view;
        }
    }
}
