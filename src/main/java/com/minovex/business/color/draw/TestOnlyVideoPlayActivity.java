/*
 * Full-screen activity that plays a local video file, with a restart button at the bottom center.
 * start() puts the path into the "data" extra, and play() reads it back from the intent each time.
 * onCreate builds the layout in code: a FrameLayout holding a VideoView that fills it and an
 * overlaid button. Playback is posted to the video view, and the restart button stops playback and
 * calls play() again.
 */
package com.minovex.business.color.draw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class TestOnlyVideoPlayActivity extends AppCompatActivity {

    /**
     * The path is stored under the "data" key, which play() reads back.
     */
    public static void start(Context context, String localVideoPath) {
        Intent intent = new Intent(context, TestOnlyVideoPlayActivity.class);
        intent.putExtra("data", localVideoPath);
        context.startActivity(intent);
    }

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
        VideoView videoView = new VideoView(this);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(videoView);
        // Posting makes play() run on a later pass of the main thread, after onCreate returns, so
        // the videoView field assigned below is already set.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                play();
            }
        });
        this.videoView = videoView;

        Button button = new Button(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The margin is a raw pixel value, not scaled for screen density.
        lp.bottomMargin = 60;
        button.setText("restart");
        frameLayout.addView(button, lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });
    }

    private void play() {
        String path = getIntent().getStringExtra("data");
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * Stops the current playback before play() sets the same path again and starts from the
     * beginning.
     */
    private void restart() {
        videoView.stopPlayback();
        play();
    }
}
