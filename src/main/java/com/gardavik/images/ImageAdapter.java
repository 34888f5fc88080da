/*
 * Feeds a ViewPager2 with login-screen images that Glide loads from each item's URL. The adapter
 * shares the caller's list and grows it in place: when the page two before the end is bound, it
 * posts a task to the pager that appends the list to itself and refreshes, so swiping never
 * reaches the end. The Glide request manager is tied to the context given to the constructor.
 */
package com.gardavik.images;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardavik.cleardekho.R;
import com.gardavik.databinding.RowLoginImageBinding;
import com.gardavik.model.ItemModels.IdNamePathModel;
import com.gardavik.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private final ArrayList<IdNamePathModel> images;
    private final Context context;
    private RequestManager glide;
    private final Runnable loadMoreRunnable;
    private Picasso picasso;
    private final ViewPager2 viewPager;

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        private final RowLoginImageBinding binding;

        public ImageViewHolder(RowLoginImageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final void bindImage(Context context, IdNamePathModel idNamePathModel, RequestManager glide, Picasso picasso) {
            // When online, the splash background is used as placeholder and error image. When
            // offline, Glide's disk cache is used and the splash background is also shown.
            if (NetworkUtils.isConnected(context)) {
                glide.load(idNamePathModel.getImageUrl()).placeholder(R.drawable.splash_bg).error(R.drawable.splash_bg).into(this.binding.imageView);
            } else {
                glide.load(idNamePathModel.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.splash_bg).error(R.drawable.splash_bg).into(this.binding.imageView);
            }
        }
    }

    public ImageAdapter(Context context, ArrayList<IdNamePathModel> images, ViewPager2 viewPager) {
        this.context = context;
        this.images = images;
        this.viewPager = viewPager;
        this.glide = Glide.with(context);
        this.picasso = new Picasso.Builder(context).build();
        // Created once, so the same task object is posted each time growth is triggered.
        this.loadMoreRunnable = () -> appendItems(this);
    }

    // Appends the current items again so the pager can keep scrolling
    private static void appendItems(ImageAdapter imageAdapter) {
        // Adding the list to itself doubles it: three images become six, with the original order
        // repeated.
        ArrayList<IdNamePathModel> items = imageAdapter.images;
        items.addAll(items);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder imageViewHolder, int position) {
        imageViewHolder.bindImage(this.context, this.images.get(position), this.glide, this.picasso);
        // With three images, binding position 1 grows the list to six, then position 4 grows it to
        // twelve; lists of one or zero images never match, so they never grow. Posting defers the
        // change until after the current bind, since RecyclerView does not allow adapter changes
        // while it lays out.
        if (position == this.images.size() - 2) {
            this.viewPager.post(this.loadMoreRunnable);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RowLoginImageBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.row_login_image, viewGroup, false);
        return new ImageViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }
}
