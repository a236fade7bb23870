/*
 * Backs an expandable list of report rows grouped under header strings: groups holds the header
 * titles in display order, and children maps each title to its rows. getGroupView shows a header
 * in bold. getChildView fills one row layout with a row's seven text fields and bolds the ups,
 * nomp and points cells for summary rows. The list and map are held as passed, so both must be
 * filled before the adapter is attached, and every title in groups must be a key in children.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import in.renmeza.renmeza_retail.R;

import java.util.HashMap;
import java.util.List;

public class DailyReportAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Keyed by the same strings as groups; a title with no entry here gives a null list, and
     * getChild and getChildrenCount then fail on it.
     */
    private HashMap<String, List<DailyReportRow>> children;
    private List<String> groups;


    public DailyReportAdapter(Context context, List<String> groups,
                                 HashMap<String, List<DailyReportRow>> children){
        this.context = context;
        this.groups = groups;
        this.children = children;

    }


    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the child list through the group's title, so two groups with an equal title
        // share one child list.
        return this.children.get(this.groups.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and change when the data shifts; hasStableIds returns false to
        // match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DailyReportRow currentItem=(DailyReportRow) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; when convertView is a recycled row, the old view is
            // reused and every field below is overwritten.
            convertView = infalInflater.inflate(R.layout.customrow_daily_report, null);
        }
         TextView crop, variety, srno, ups, nomp, kgs,points;

        crop = (TextView) convertView.findViewById(R.id.textcrop);
        variety = (TextView) convertView.findViewById(R.id.textvariety);
        srno = (TextView) convertView.findViewById(R.id.textsrno);
        ups = (TextView) convertView.findViewById(R.id.textups);
        nomp = (TextView) convertView.findViewById(R.id.textnomp);
        kgs = (TextView) convertView.findViewById(R.id.textkgs);
        points = (TextView) convertView.findViewById(R.id.textpoints);
       crop.setText(currentItem.getCrop());
       variety.setText(currentItem.getVariety());
       nomp.setText(currentItem.getNomp());
       ups.setText(currentItem.getUps());
       srno.setText(currentItem.getSrNo());
       points.setText(currentItem.getPoints());
       kgs.setText(currentItem.getKgs());

       // Rows whose ups cell reads Total, Bonus Points or Grand Total, in any case, are summary
       // rows. Both branches set the typeface because a recycled view may still carry bold from an
       // earlier summary row.
       if(!currentItem.getUps().equalsIgnoreCase("Total") && !currentItem.getUps().equalsIgnoreCase("Bonus Points") &&
               !currentItem.getUps().equalsIgnoreCase("Grand Total")){
           ups.setTypeface(Typeface.DEFAULT);
           nomp.setTypeface(Typeface.DEFAULT);
           points.setTypeface(Typeface.DEFAULT);

       }else {
           ups.setTypeface(Typeface.DEFAULT_BOLD);
           nomp.setTypeface(Typeface.DEFAULT_BOLD);
           points.setTypeface(Typeface.DEFAULT_BOLD);
       }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.children.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int i) {
        return this.groups.get(i);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView listHeaderTextView = (TextView) convertView.findViewById(R.id.lblListHeader);
        listHeaderTextView.setTypeface(null, Typeface.BOLD);
        listHeaderTextView.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }


}
