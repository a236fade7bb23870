/*
 * Fills a ListView row for each ReportRow with seven text fields using the view-holder pattern. A
 * new row is inflated once, and its TextViews are looked up into a RetailerViewHolder stored as
 * the row's tag; a recycled row gets its holder back from the tag. The context must be an
 * Activity, because inflation casts it to one.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.network.UiUtils;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;

public class RetailerAdapter extends ArrayAdapter<ReportRow> {
    private int layoutResId;
    private Context context;
    private ArrayList<ReportRow> items;
/**
 * Shared across getView calls and overwritten at the start of each, so it only refers to the row
 * being built.
 */
private ReportRow currentItem;


    public RetailerAdapter(Context context, int layoutResource, ArrayList<ReportRow> items) {
        super(context, layoutResource, items);
        layoutResId = layoutResource;
        this.context = context;
        this.items=items;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        RetailerViewHolder holder = null;
        currentItem = items.get(position);

        String sOrientation= UiUtils.getInstance().getScreenOrientation(context);
        if (sOrientation.equals("P")){


        }else if(sOrientation.equals("RP")){

        }

        // Inflated with attachToRoot false because the ListView attaches the row itself.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new RetailerViewHolder();
            holder.srNo = (TextView)row.findViewById(R.id.textsrno);
            holder.retailerName = (TextView)row.findViewById(R.id.textretailer);
            holder.phoneNo= (TextView)row.findViewById(R.id.textphoneno);
            holder.linkedTo = (TextView)row.findViewById(R.id.textlinkedto);
            holder.location = (TextView)row.findViewById(R.id.textlocation);
            holder.nomp = (TextView)row.findViewById(R.id.textnomp);
            holder.points = (TextView)row.findViewById(R.id.textpoints);


            row.setTag(holder);

        }
        else
        {
            holder = (RetailerViewHolder)row.getTag();
        }

        // Every field is set on each call, whether the row is new or recycled, so no value from
        // the row's previous item remains.
        holder.srNo.setText(currentItem.getSrNo());
        holder.retailerName.setText(currentItem.getRetailerName());
        holder.phoneNo.setText(currentItem.getPhoneNo());
        holder.linkedTo.setText(currentItem.getLinkedTo());
        holder.location.setText(currentItem.getLocation());
        holder.nomp.setText(currentItem.getNomp());
        holder.points.setText(currentItem.getPoints());



        return row;
    }

    /**
     * Static so it holds no reference to the adapter; it only caches the seven TextViews of one
     * row.
     */
    public static class RetailerViewHolder
    {
        TextView srNo;
        TextView retailerName;
        TextView phoneNo;
        TextView linkedTo;
        TextView location;
        TextView nomp;
        TextView points;
    }
}
