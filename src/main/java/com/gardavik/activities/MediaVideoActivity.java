/*
 * Plays a local video file, taken from the extra_video_path extra, in a VideoView with a
 * MediaController. Playback starts once the player is prepared and stops at the end, and tapping
 * the video shows or hides the controls. The position is saved in onSaveInstanceState and sought
 * back in onRestoreInstanceState, so a rotation, which the full-sensor orientation allows, resumes
 * near where playback left off.
 */
package com.gardavik.activities;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gardavik.cleardekho.R;

import java.io.File;

public class MediaVideoActivity extends BaseActivity implements View.OnClickListener {
  private VideoView videoView;
  private MediaController mediaController;
  private String videoPath = "";

  /**
   * Hides the controls when they are visible. Otherwise it shows them for 2000 ms, after which
   * MediaController hides them on its own.
   */
  private void toggleControls() {
    if (mediaController.isShowing()) {
      mediaController.hide();
    } else {
      mediaController.show(2000);
    }
  }

  @Override
  public void loadData() {
    videoPath = getIntent().getStringExtra("extra_video_path");
    mediaController = new MediaController(this);
    // The path is wrapped in a File only to get its absolute form, so a relative path is resolved
    // against the process working directory.
    videoView.setVideoPath(new File(videoPath).getAbsolutePath());
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        videoView.start();
        toggleControls();
      }
    });
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        videoView.stopPlayback();
        toggleControls();
      }
    });
    videoView.setMediaController(mediaController);
  }

  @Override
  public void setupToolbar() {
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.vv_chat_video:
        toggleControls();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_media_video);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // getInt returns 0 when the key is absent, which seeks back to the start.
    int seekTo = savedInstanceState.getInt("VIDEO_SEEK_TO");
    videoView.seekTo(seekTo);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // VideoView reports the position in milliseconds, and the same unit is later passed to seekTo.
    int seekTo = videoView.getCurrentPosition();
    outState.putInt("VIDEO_SEEK_TO", seekTo);
  }

  @Override
  public void bindViews() {
    videoView = findViewById(R.id.vv_chat_video);
  }

  @Override
  public void setListeners() {
    videoView.setOnClickListener(this);
  }
}
