/*
 * Fills one list row per CropWeightItem with serial number, crop, variety, points and kilograms,
 * reusing rows through a view holder kept in each row's tag. getView asks UiUtils for the screen
 * orientation on every call and maps "P" and "RP" to portrait and anything else to landscape. A
 * row is inflated only when convertView is null; its TextViews are then found once and stored
 * through setTag, and recycled rows get their holder back with getTag. The context must be an
 * Activity, since its layout inflater does the inflation.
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

import app.model.CropWeightItem;
import app.network.UiUtils;

import java.util.ArrayList;

public class CropSummaryAdapter extends ArrayAdapter<CropWeightItem> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<CropWeightItem> data;
    /**
     * Overwritten on each getView call with the item being drawn, so it only means something
     * during that call.
     */
    private CropWeightItem currentItem;

    public CropSummaryAdapter(Context context, int layoutResourceId,
                              ArrayList<CropWeightItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentItem = data.get(position);
        UiUtils uiUtils=UiUtils.getInstance();
        String LiveOrientation= uiUtils.getScreenOrientation(context);

        // The orientation is worked out, but this row layout does not depend on it
        String orientation="L";
        if (LiveOrientation.equals("P")){
            orientation="P";

        }
        else if (LiveOrientation.equals("RP")){
            orientation="P";
        }
        else{
            orientation="L";
        }
        CropSummaryAdapter.CropSummaryViewHolder holder;
        if (convertView == null) {
            // The cast throws ClassCastException if the adapter was built with a context that is
            // not an Activity.
            LayoutInflater inflater1 = ((Activity) context).getLayoutInflater();
            convertView = inflater1.inflate(layoutResourceId, parent, false);

            holder = new CropSummaryAdapter.CropSummaryViewHolder();


                holder.srNo = (TextView) convertView.findViewById(R.id.textsrno);
                holder.crop = (TextView) convertView.findViewById(R.id.textcrop);
                holder.variety = (TextView) convertView.findViewById(R.id.textvariety);
                holder.points = (TextView) convertView.findViewById(R.id.textpoints);
                holder.kgs = (TextView) convertView.findViewById(R.id.textkgs);

            convertView.setTag(holder);
        } else {
            holder = (CropSummaryAdapter.CropSummaryViewHolder) convertView.getTag();
        }
            // Every text is set on each call, so a recycled row shows nothing from the item it
            // held before.
            holder.srNo.setText(currentItem.getSrNo());
            holder.crop.setText(currentItem.getCrop());
            holder.variety.setText(currentItem.getVariety());
            holder.points.setText(String.valueOf(currentItem.getPoints()));
            holder.kgs.setText(String.valueOf(currentItem.getKgs()));

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; one instance lives in the tag of each
     * inflated row.
     */
    public static class CropSummaryViewHolder {
        TextView srNo;
        TextView crop;
        TextView variety;
        TextView kgs;
        TextView points;

    }
}
