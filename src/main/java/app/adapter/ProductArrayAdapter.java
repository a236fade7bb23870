/*
 * Fills list rows for crop weight items, one item per position, reusing recycled rows through a
 * view holder kept in each row's tag. getView inflates the row layout only when no row is passed
 * in for reuse. It then copies the item's serial number, crop, variety, ups, quantity, points and
 * kgs into that row's text views.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.CropWeightItem;
import app.network.UiUtils;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;

/**
 * ProductArrayAdapter
 *
 * {@link ArrayAdapter} that renders one row per crop/variety with its UPS, OTPK,
 * points and KGS values.
 */
public class ProductArrayAdapter extends ArrayAdapter<CropWeightItem> {

    Context context;
    int layoutResourceId;
    ArrayList<CropWeightItem> data = null;
    /**
     * Holds the item from the latest getView call.
     */
    CropWeightItem item;

    public ProductArrayAdapter(Context context, int layoutResourceId, ArrayList<CropWeightItem> data) {
        super(context, layoutResourceId,data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ProductViewHolder holder = null;
        item = data.get(position);

        String orentation = UiUtils.getInstance().getScreenOrientation(context);
        if (orentation.equals("P")) {

        } else if (orentation.equals("RP")) {

        }

        if(row == null)
        {
            // The inflater is taken from the context, so the context must be an Activity or this
            // cast throws ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ProductViewHolder();
            holder.srNoText = (TextView)row.findViewById(R.id.textsrno);
            holder.cropText = (TextView)row.findViewById(R.id.textcrop);
            holder.varietyText = (TextView)row.findViewById(R.id.textvariety);
            holder.upsText = (TextView)row.findViewById(R.id.textups);
            holder.otpkText = (TextView)row.findViewById(R.id.textotpk);
            holder.pointsText = (TextView)row.findViewById(R.id.textpoints);
            holder.kgsText = (TextView)row.findViewById(R.id.textkgs);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            row.setTag(holder);
        }
        else
        {
            holder = (ProductViewHolder)row.getTag();
        }

        holder.srNoText.setText(item.getSrNo());
        holder.cropText.setText(item.getCrop());
        holder.varietyText.setText(item.getVariety());
        holder.upsText.setText(item.getUps());
        // String.valueOf makes setText treat these values as text; an int passed directly would be
        // read as a string resource id.
        holder.otpkText.setText(String.valueOf((item.getQuantity())));
        holder.pointsText.setText(String.valueOf(item.getPoints()));
        holder.kgsText.setText(String.valueOf(item.getKgs()));
        return row;
    }

    /**
     * Row views, looked up once for each inflated row.
     */
    public static class ProductViewHolder {
        TextView srNoText;
        TextView cropText;
        TextView varietyText;
        TextView upsText;
        TextView otpkText;
        TextView pointsText;
        TextView kgsText;
    }
}
