/*
 * Binds admin dashboard cards from DashboardItem models. For each card, an image is loaded by URL
 * through one shared Picasso instance, with a fallback drawable, and the title and description are
 * set as display text. Up to three label/value rows are then filled from the item's entries.
 * onBindViewHolder hands the model to the holder's bind, which turns the entry count into a row
 * count of 1, 2 or 3 and passes it to bindCounts.
 */
package com.gardavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.ViewIds;
import com.gardavik.cleardekho.R;
import com.gardavik.models.DashboardItem;
import com.gardavik.util.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class DashboardAdminAdapter extends RecyclerView.Adapter<DashboardAdminAdapter.DashboardAdminViewHolder> {

    private final Context context;
    private final ArrayList<DashboardItem> dashboardItems;

    public DashboardAdminAdapter(Context context, ArrayList<DashboardItem> dashboardItems) {
        this.context = context;
        this.dashboardItems = dashboardItems;
    }

    @Override
    public void onBindViewHolder(DashboardAdminViewHolder holder, int position) {
        // The holder is taken out of the recycling pool, so its bound views are not reused for
        // another position and a new holder is inflated instead.
        holder.setIsRecyclable(false);
        // The model is read at the holder's current adapter position, not at the position
        // argument.
        DashboardItem dashboardAdminModel = this.dashboardItems.get(holder.getAdapterPosition());
        holder.bind(this.context, dashboardAdminModel, holder.getAdapterPosition());
    }


    @Override
    public DashboardAdminViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dashboard_admin_card, parent, false);
        return new DashboardAdminViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.dashboardItems.size();
    }

    public static final class DashboardAdminViewHolder extends RecyclerView.ViewHolder {

        public DashboardAdminViewHolder(View itemView) {
            super(itemView);
        }


        /**
         * A count of 1 fills row 1, 2 fills rows 1 and 2, and any other value fills rows 1 to 3,
         * which needs at least three entries. Rows that are not filled keep the text from the
         * layout.
         */
        private final void bindCounts(float count, ArrayList<DashboardItem.DataItem> items) {
            if (count == 1) {
                ((TextView) this.itemView.findViewById(ViewIds.row1Label)).setText(StringUtils.toDisplayText(items.get(0).getLabel()));
                ((TextView) this.itemView.findViewById(ViewIds.row1Value)).setText(StringUtils.toDisplayText(items.get(0).getValue()));
                return;
            }
            if (count == 2) {
                ((TextView) this.itemView.findViewById(ViewIds.row1Label)).setText(StringUtils.toDisplayText(items.get(0).getLabel()));
                ((TextView) this.itemView.findViewById(ViewIds.row1Value)).setText(StringUtils.toDisplayText(items.get(0).getValue()));
                ((TextView) this.itemView.findViewById(ViewIds.row2Label)).setText(StringUtils.toDisplayText(items.get(1).getLabel()));
                ((TextView) this.itemView.findViewById(ViewIds.row2Value)).setText(StringUtils.toDisplayText(items.get(1).getValue()));
                return;
            }
            ((TextView) this.itemView.findViewById(ViewIds.row1Label)).setText(StringUtils.toDisplayText(items.get(0).getLabel()));
            ((TextView) this.itemView.findViewById(ViewIds.row1Value)).setText(StringUtils.toDisplayText(items.get(0).getValue()));
            ((TextView) this.itemView.findViewById(ViewIds.row2Label)).setText(StringUtils.toDisplayText(items.get(1).getLabel()));
            ((TextView) this.itemView.findViewById(ViewIds.row2Value)).setText(StringUtils.toDisplayText(items.get(1).getValue()));
            ((TextView) this.itemView.findViewById(ViewIds.row3Label)).setText(StringUtils.toDisplayText(items.get(2).getLabel()));
            ((TextView) this.itemView.findViewById(ViewIds.row3Value)).setText(StringUtils.toDisplayText(items.get(2).getValue()));
        }

        /**
         * One instance shared by all holders, created on first use.
         */
        private static Picasso sharedPicasso;

        /**
         * Synchronized so that concurrent first calls build only one instance; the application
         * context keeps it from holding on to an activity.
         */
        private static synchronized Picasso sharedPicasso(Context context) {
            if (sharedPicasso == null) {
                sharedPicasso = new Picasso.Builder(context.getApplicationContext()).build();
            }
            return sharedPicasso;
        }

        public final void bind(Context context, DashboardItem dashboardAdminModel, int position) {
            try {
                // A failure in the image load is printed, and text binding still goes on.
                try {
                    Picasso picasso = sharedPicasso(context);
                    picasso.setIndicatorsEnabled(false);

                    RequestCreator requestCreator = picasso.load(dashboardAdminModel.getImageUrl());
                    // The same drawable is shown while loading and when the load fails.
                    requestCreator.placeholder(R.drawable.dashboard_image);
                    requestCreator.error(R.drawable.dashboard_image);
                    requestCreator.into((ImageView) this.itemView.findViewById(ViewIds.dashboardImage));
                } catch (Exception imageEx) {
                    imageEx.printStackTrace();
                }
                ((TextView) this.itemView.findViewById(ViewIds.dashboardTitle)).setText(StringUtils.toDisplayText(dashboardAdminModel.getTitle()));
                ((TextView) this.itemView.findViewById(ViewIds.dashboardDescription)).setText(StringUtils.toDisplayText(dashboardAdminModel.getDescription()));
                // Null or empty entries leave all value rows as they are.
                if (dashboardAdminModel.getEntries() != null && dashboardAdminModel.getEntries().size() > 0) {
                    float rowCount;
                    int i = 1;
                    // Example: 2 entries give rowCount 1 + 1 = 2; 7 entries fall to the default
                    // and give 3, so only the first three are shown.
                    switch (dashboardAdminModel.getEntries().size()) {
                        case 1:
                            rowCount = i;
                            break;
                        case 2:
                            rowCount = i + i;
                            break;
                        default:
                            i = 3;

                            rowCount = i;
                            break;
                    }
                    bindCounts(rowCount, dashboardAdminModel.getEntries());
                }

            } catch (Exception ex) {
                // Any failure in text binding is logged, and the card stays partly filled.
                ex.printStackTrace();
            }
        }

    }

}
