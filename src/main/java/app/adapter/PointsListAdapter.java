/*
 * Shows Product rows in a points list, putting the product's code, title, type, pack, brand and
 * points into the srNo, crop, variety, ups, nomp and points columns. getView inflates a row only
 * when no recycled view is given, caches its TextViews in PointsViewHolder through setTag, and
 * then fills every column. Rows whose pack text is "Total", "Bonus Points" or "Grand Total",
 * ignoring case, are summary rows and get a bold face on the ups, nomp and points columns. The
 * context must be an Activity, since its layout inflater is used.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;

public class PointsListAdapter extends ArrayAdapter<Product> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<Product> data;

    public PointsListAdapter(Context context, int layoutResourceId,
                             ArrayList<Product> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A local variable, so no row state is kept in the adapter between calls.
        Product currentItem = data.get(position);
        PointsViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater1 = ((Activity) context).getLayoutInflater();
            convertView = inflater1.inflate(layoutResourceId, parent, false);

            holder = new PointsViewHolder();


            holder.srNo = (TextView) convertView.findViewById(R.id.textsrno);
            holder.crop = (TextView) convertView.findViewById(R.id.textcrop);
            holder.nomp = (TextView) convertView.findViewById(R.id.textnomp);
            holder.points = (TextView) convertView.findViewById(R.id.textpoints);
            holder.ups = (TextView) convertView.findViewById(R.id.textups);
            holder.variety = (TextView) convertView.findViewById(R.id.textvariety);

            convertView.setTag(holder);
        } else {
            holder = (PointsListAdapter.PointsViewHolder) convertView.getTag();
        }

        holder.srNo.setText(currentItem.getCode());
        holder.crop.setText(currentItem.getTitle());
        holder.variety.setText(currentItem.getType());
        holder.ups.setText(currentItem.getPack());
        holder.nomp.setText(currentItem.getBrand());
        holder.points.setText(currentItem.getPoints());

        // Summary rows are shown in bold
        if(currentItem.getPack().equalsIgnoreCase("Total") || currentItem.getPack().equalsIgnoreCase("Bonus Points") || currentItem.getPack().equalsIgnoreCase("Grand Total")){
            // getPack must not be null here; case is ignored, so a pack of "grand total" matches
            // too.
            holder.ups.setTypeface(Typeface.DEFAULT_BOLD);
            holder.nomp.setTypeface(Typeface.DEFAULT_BOLD);
            holder.points.setTypeface(Typeface.DEFAULT_BOLD);

        }else{
            // The plain face is set back explicitly because a recycled row may have been made bold
            // for an earlier summary row.
            holder.ups.setTypeface(Typeface.DEFAULT);
            holder.nomp.setTypeface(Typeface.DEFAULT);
            holder.points.setTypeface(Typeface.DEFAULT);
        }

        return convertView;
    }

    /**
     * Static holder, one per inflated row, kept in the row's tag; the srNo, crop and variety
     * columns never change face.
     */
    public static class PointsViewHolder {
        TextView srNo;
        TextView crop;
        TextView variety;
        TextView ups;
        TextView nomp;
        TextView points;

    }
}
