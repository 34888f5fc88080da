/*
 * Displays a single image whose name, path, source and optional caption arrive as intent extras
 * read in onCreate. loadData hands the path to loadImage, which uses Picasso for web addresses and
 * a direct bitmap decode for local files, and hides the progress bar once the image is shown. The
 * toolbar shows the caption unless the image comes from COMMENTS or has no caption. Back always
 * returns RESULT_CANCELED.
 */
package com.gardavik.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.gardavik.cleardekho.R;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.FileUtils;
import com.gardavik.util.Logger;
import com.gardavik.util.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MediaImageActivity extends BaseActivity {
  private String fileFrom;
  private String fileName;
  private String filePath;
  private String fileExtra;

  private ContentLoadingProgressBar progressBar;
  private ImageView imageView;


  private void loadImage() {
    Logger.i("fileName = "
      + fileName + "\nfilePath = "
      + filePath + "\nfileExtra = "
      + fileExtra);

    // Only paths that start with "http" go to Picasso.
    if (filePath.startsWith("http")) {
      // On failure the progress bar stays visible and an error dialog reports the file name, the
      // location, the error text and the current time.
      Picasso.get().load(filePath).into(imageView, new Callback() {
        @Override
        public void onError(Exception e) {
          DialogUtils.showErrorDialog(MediaImageActivity.this,
            "We could not load: \nFile - "
              + fileName + "\nLocation - '"
              + filePath + "'.\n" + " "
              + "Error: " + StringUtils.getErrorMessage(e),
            DateUtils.getCurrentTime(MediaImageActivity.this));
        }

        @Override
        public void onSuccess() {
          progressBar.setVisibility(View.GONE);
        }
      });
    } else {
      // Any other path is resolved through FileUtils.getFile and decoded on the calling thread,
      // and the bar is hidden right after.
      Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getFile(this,
        this.filePath).getAbsolutePath());
      imageView.setImageBitmap(bitmap);
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void loadData() {
    loadImage();
  }

  @Override
  public void setupToolbar() {
    String toolbarTitle;
    // For example, fileFrom COMMENTS with the caption "Site photo" shows fileName, while any other
    // source with that caption shows "Site photo".
    if (fileFrom.equals("COMMENTS") || StringUtils.isNullOrEmpty(fileExtra)) {
      toolbarTitle = fileName;
    } else {
      toolbarTitle = fileExtra;

    }
    setToolbarTitleAndSubtitle(toolbarTitle, false, false);
  }

  @Override
  public void onBackPressed() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fileFrom = getIntent().getStringExtra("FILE_FROM");
    fileName = getIntent().getStringExtra("FILE_NAME");
    filePath = getIntent().getStringExtra("FILE_PATH");
    fileExtra = getIntent().getStringExtra("EXTRA_FILE_INFO");
    setContentView(R.layout.activity_media_image);
  }

  @Override
  public void bindViews() {
    progressBar = findViewById(R.id.pb_loadingContentHorizontal);
    imageView = findViewById(R.id.iv_image);
  }

  @Override
  public void setListeners() {
  }
}
