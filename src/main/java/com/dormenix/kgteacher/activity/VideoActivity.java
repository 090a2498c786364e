package com.dormenix.kgteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.bean.NewWindowInfo;

/**
 * The video post screen that newWindow opens for a NewWindowInfo with hasVideo. For now it shows
 * the post's title; back closes it.
 */
public class VideoActivity extends AppCompatActivity {

    public static void startActivity(Context context, NewWindowInfo info) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("new_window_info", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        NewWindowInfo info = (NewWindowInfo) getIntent().getSerializableExtra("new_window_info");
        TextView titleTV = findViewById(R.id.title_tv);
        if (info != null) {
            titleTV.setText(info.getTitle());
        }
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
