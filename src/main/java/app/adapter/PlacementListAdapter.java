/*
 * Draws each PlacementEntry as a row of six text columns in a list backed by ArrayAdapter. getView
 * inflates a row from the layout id given to the constructor only when no recycled view is
 * offered, finds its TextViews once and keeps them in PlacementViewHolder through setTag. Later
 * calls take the holder back with getTag and only reset the texts. The context has to be an
 * Activity, because its layout inflater is used.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;

public class PlacementListAdapter extends ArrayAdapter<PlacementEntry> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<PlacementEntry> data;
    /**
     * Set on each getView call to the entry being drawn and not used between calls.
     */
    private PlacementEntry currentItem;

    public PlacementListAdapter(Context context, int layoutResourceId,
                                ArrayList<PlacementEntry> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // data is the same list handed to the ArrayAdapter superclass, so position indexes both.
        currentItem = data.get(position);
        PlacementListAdapter.PlacementViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater1 = ((Activity) context).getLayoutInflater();
                convertView = inflater1.inflate(layoutResourceId, parent, false);

                holder = new PlacementViewHolder();


                    holder.srNo = (TextView) convertView.findViewById(R.id.textsrno);
                    holder.crop = (TextView) convertView.findViewById(R.id.textcrop);
                    holder.ups = (TextView) convertView.findViewById(R.id.textups);
                    holder.variety = (TextView) convertView.findViewById(R.id.textvariety);
                    holder.nomp = (TextView) convertView.findViewById(R.id.textnomp);
                    holder.kgs = (TextView) convertView.findViewById(R.id.textkgs);

                convertView.setTag(holder);
            } else {
                holder = (PlacementListAdapter.PlacementViewHolder) convertView.getTag();
            }

                // All six texts are set on every call, so a recycled row carries nothing over; the
                // layout must contain all six ids, or these calls fail on a null view.
                holder.srNo.setText(currentItem.getSrNo());
                holder.crop.setText(currentItem.getCrop());
                holder.variety.setText(currentItem.getVariety());
                holder.ups.setText(currentItem.getUps());
                holder.nomp.setText(currentItem.getNomp());
                holder.kgs.setText(currentItem.getKgs());

            return convertView;
        }

        /**
         * One instance per inflated row, stored in that row's tag.
         */
        public static class PlacementViewHolder {
            TextView srNo;
            TextView crop;
            TextView variety;
            TextView ups;
            TextView nomp;
            TextView kgs;

        }
    }
