package com.gardavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.gardavik.cleardekho.R;

import java.util.ArrayList;

/**
 * The login pager's bundled slides. Like the company slides' adapter, it appends the list to
 * itself near the end so the pager keeps scrolling.
 */
public class SplashAdapter extends RecyclerView.Adapter<SplashAdapter.SlideHolder> {
    private final Context context;
    private final ArrayList<Integer> images;
    private final ViewPager2 viewPager;

    static class SlideHolder extends RecyclerView.ViewHolder {
        SlideHolder(ImageView view) {
            super(view);
        }
    }

    public SplashAdapter(Context context, ArrayList<Integer> images, ViewPager2 viewPager) {
        this.context = context;
        this.images = images;
        this.viewPager = viewPager;
    }

    @Override
    public SlideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlideHolder((ImageView) LayoutInflater.from(context).inflate(R.layout.row_splash_image, parent, false));
    }

    @Override
    public void onBindViewHolder(SlideHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(images.get(position));
        if (position == images.size() - 2)
            viewPager.post(() -> {
                images.addAll(images);
                notifyDataSetChanged();
            });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
