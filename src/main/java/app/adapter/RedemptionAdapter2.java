/*
 * Lists GiftEntry redemption records with product, units, points and an acknowledged flag,
 * together with summary rows for point totals. getView asks UiUtils for the orientation on each
 * call, treating "P" and "RP" as portrait and anything else as landscape, and binds according to
 * it. In landscape, rows whose product text matches a summary string resource get blank serial,
 * unit and acknowledgement cells and bold text, and other rows get a serial number from their
 * position. In portrait only product, unit, points and acknowledgement are filled. Rows are
 * recycled through a RedemptionViewHolder kept in the tag, and the context must be an Activity.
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

import app.network.UiUtils;

import java.util.ArrayList;

public class RedemptionAdapter2 extends ArrayAdapter<GiftEntry> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<GiftEntry> data;
    /**
     * Overwritten on each getView call with the entry being drawn.
     */
    private GiftEntry currentItem;

    public RedemptionAdapter2(Context context, int layoutResourceId,
                              ArrayList<GiftEntry> data) {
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

        RedemptionAdapter2.RedemptionViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater1 = ((Activity) context).getLayoutInflater();
            convertView = inflater1.inflate(layoutResourceId, parent, false);

            holder = new RedemptionAdapter2.RedemptionViewHolder();

            // The portrait layout has no serial number column
            if(!orientation.equals("P")) {
                // srNo stays null in holders created in portrait, so the landscape branch, which
                // writes srNo, needs rows that were inflated while in landscape.
                holder.srNo = (TextView) convertView.findViewById(R.id.textsrno);

            }

            holder.product = (TextView) convertView.findViewById(R.id.textproduct);
            holder.points = (TextView) convertView.findViewById(R.id.textpoints);
            holder.unit = (TextView) convertView.findViewById(R.id.textunit);
            holder.ack = (TextView) convertView.findViewById(R.id.textack);

            convertView.setTag(holder);
        } else {
            holder = (RedemptionAdapter2.RedemptionViewHolder) convertView.getTag();
        }

        if(orientation.equals("L")){
            // Summary rows are recognised by product text equal to one of the five summary string
            // resources, so the data must carry that same localized text.
            if(currentItem.getProduct().equals(context.getString(R.string.redeemed_points)) || currentItem.getProduct().equals(context.getString(R.string.scheme_points)) || currentItem.getProduct().equals(context.getString(R.string.prescheme_points)) || currentItem.getProduct().equals(context.getString(R.string.totscheme_points)) || currentItem.getProduct().equals(context.getString(R.string.balance_point))){

                // The summary branch returns early, before the plain face is restored below, so
                // its product and points stay bold.
                holder.srNo.setText("");
                holder.product.setText(currentItem.getProduct());
                holder.unit.setText("");
                holder.points.setText(String.valueOf(currentItem.getTotalPoints()));
                holder.ack.setText("");
                holder.product.setTypeface(Typeface.DEFAULT_BOLD);
                holder.points.setTypeface(Typeface.DEFAULT_BOLD);
                return convertView;
            }else{
                // The serial is the 1-based list position, e.g. position 0 shows "1" and position
                // 4 shows "5"; summary rows also take positions.
                holder.srNo.setText(String.valueOf((position+1)));
                holder.product.setText(currentItem.getProduct());
                holder.unit.setText(String.valueOf(currentItem.getUnit()));
                holder.points.setText(String.valueOf(currentItem.getTotalPoints()));

                // An acknowledged value of 0 shows "No", and any other value, negative ones
                // included, shows "Yes".
                if(currentItem.getAcknowledged()==0){
                    holder.ack.setText("No");

                }else{
                    holder.ack.setText("Yes");
                }
            }

        } else {

            holder.product.setText(currentItem.getProduct());
            holder.unit.setText(String.valueOf(currentItem.getUnit()));
            holder.points.setText(String.valueOf(currentItem.getTotalPoints()));
            if(currentItem.getAcknowledged()==0){
                holder.ack.setText("No");

            }else{
                holder.ack.setText("Yes");
            }
        }

        // Reached only by non-summary rows; it resets the face that a recycled row may have kept
        // from a bold summary row.
        holder.product.setTypeface(Typeface.DEFAULT);
        holder.points.setTypeface(Typeface.DEFAULT);

        return convertView;
    }

    public static class RedemptionViewHolder {
        TextView srNo;
        TextView product;
        TextView unit;
        TextView points;
        TextView ack;

    }
}
