/*
 * Fills a ListView with purchase report rows. These carry a kgs column in addition to the
 * placement-report-style fields. On every getView call the orientation code from UiUtils picks the
 * binding: landscape sets all seven columns as plain text, and portrait leaves the serial number
 * unbound. A row is a summary row when its ups text is one of five labels, ignoring case. In
 * landscape summary rows get bold ups, nomp, kgs and points. In portrait summary rows stay plain
 * text while the others are parsed as HTML. Rows are inflated once from the constructor's layout
 * id and then reused through a PurchaseReportViewHolder kept in the row's tag.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.UiUtils;
import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;

public class PurchaseReportAdapter extends ArrayAdapter<PurchaseReportRow> {

    private Context context;
    private int layoutResId;

    /**
     * This list is shared with the ArrayAdapter superclass, so position-based lookups here line up
     * with the superclass's count.
     */
    private ArrayList<PurchaseReportRow> items;

    public PurchaseReportAdapter(Context context, int layoutResourceId,
                                       ArrayList<PurchaseReportRow> data) {
        super(context, layoutResourceId, data);

        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PurchaseReportViewHolder holder = null;

        PurchaseReportRow item = items.get(position);

        // "P" and "RP" both count as portrait. Every other code, including an unexpected one,
        // falls to landscape.
        String layoutOrientation = UiUtils.getInstance().getScreenOrientation(context);
        String orientation;
        if(layoutOrientation.equals("P") || layoutOrientation.equals("RP")) {
            orientation = "P";
        } else {
            orientation = "L";
        }
        if(row == null)
        {
            // Inflation goes through the context cast to Activity, so this adapter must be built
            // with an Activity context or it throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new PurchaseReportViewHolder();
            // srNoView is found only when the row is first inflated in landscape. Rows inflated in
            // portrait leave it null.
            if(!orientation.equals("P")) {
                holder.srNoView = (TextView) row.findViewById(R.id.textsrno);
            } else {
                LinearLayout srNoLayout = (LinearLayout) row.findViewById(R.id.linearcrop);
                LinearLayout cropLayout = (LinearLayout) row.findViewById(R.id.linearvariety);
            }
            holder.cropView = (TextView) row.findViewById(R.id.textcrop);
            holder.nompView = (TextView) row.findViewById(R.id.textnomp);
            holder.kgsView = (TextView) row.findViewById(R.id.textkgs);
            holder.pointsView = (TextView) row.findViewById(R.id.textpoints);
            holder.upsView = (TextView) row.findViewById(R.id.textups);
            holder.varietyView = (TextView) row.findViewById(R.id.textvariety);
            // Later calls with this recycled row read the holder back from the tag instead of
            // searching the view tree again.
            row.setTag(holder);
        }
        else
        {
            holder = (PurchaseReportViewHolder)row.getTag();
        }
        if(orientation.equals("L")) {
            holder.srNoView.setText(item.getSrNo());
            holder.cropView.setText(item.getCrop());
            holder.varietyView.setText(item.getVariety());
            holder.upsView.setText(item.getUps());
            holder.nompView.setText(item.getNomp());
            holder.kgsView.setText(item.getKgs());
            holder.pointsView.setText(item.getPoints());
            // Both branches set all four typefaces because recycled rows keep their last typeface.
            // For example, a row that showed "Total Bonus" in bold is reset to the default
            // typeface when an ordinary purchase line is bound to it.
            if (item.getUps().equalsIgnoreCase("Total") || item.getUps().equalsIgnoreCase("Paddy Bonus") || item.getUps().equalsIgnoreCase("Maize Bonus") || item.getUps().equalsIgnoreCase("Total Bonus") || item.getUps().equalsIgnoreCase("Grand Total")) {
                holder.upsView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.nompView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.kgsView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.pointsView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.upsView.setTypeface(Typeface.DEFAULT);
                holder.nompView.setTypeface(Typeface.DEFAULT);
                holder.kgsView.setTypeface(Typeface.DEFAULT);
                holder.pointsView.setTypeface(Typeface.DEFAULT);
            }
        } else if(!item.getUps().equalsIgnoreCase("Total") && !item.getUps().equalsIgnoreCase("Paddy Bonus") && !item.getUps().equalsIgnoreCase("Maize Bonus") && !item.getUps().equalsIgnoreCase("Total Bonus") && !item.getUps().equalsIgnoreCase("Grand Total")) {
            // In portrait, non-summary rows parse each field as HTML so markup in the text is
            // rendered.
            holder.cropView.setText(Html.fromHtml(item.getCrop()));
            holder.varietyView.setText(Html.fromHtml(item.getVariety()));
            holder.upsView.setText(Html.fromHtml(item.getUps()));
            holder.nompView.setText(Html.fromHtml(item.getNomp()));
            holder.kgsView.setText(Html.fromHtml(item.getKgs()));
            holder.pointsView.setText(Html.fromHtml(item.getPoints()));
        } else {
            // Portrait summary rows are bound as plain text so a recycled view shows this row.
            holder.cropView.setText(item.getCrop());
            holder.varietyView.setText(item.getVariety());
            holder.upsView.setText(item.getUps());
            holder.nompView.setText(item.getNomp());
            holder.kgsView.setText(item.getKgs());
            holder.pointsView.setText(item.getPoints());
        }
        // The same view is returned whether it was newly inflated or recycled, and it now shows
        // this position's item.
        return row;
    }

    /**
     * Caches the seven text views of a purchase row. srNoView is set only for rows created in
     * landscape.
     */
    public static class PurchaseReportViewHolder {
        TextView kgsView;
        TextView srNoView;
        TextView cropView;
        TextView varietyView;
        TextView upsView;
        TextView nompView;
        TextView pointsView;
    }
}
