/*
 * Backs an ExpandableListView whose group headers come from a list of strings and whose children
 * are string lists looked up in a map keyed by those same group strings. Each child string packs
 * five fields separated by "=". getChildView splits these into serial number, date, crop, bags and
 * quantity columns and shades the row by whether the serial number is even. Group headers are
 * split on "-" and show their first two parts in bold. Each child lookup needs the map to hold a
 * list for the group's string.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.renmeza.renmeza_retail.R;

import java.util.HashMap;
import java.util.List;

public class PlacementReportExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private HashMap<String, List<String>> childrenMap;

    public PlacementReportExpandableAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {

        this.context = context;
        this.groups = groups;
        this.childrenMap = children;

    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group's key string first and then its child list. A group with no map entry
        // makes get return null, and the next call throws NullPointerException.
        return this.childrenMap.get(this.groups.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids do not follow items when
        // the data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with a null parent, so the layout params on the layout's root
            // element are not applied.
            convertView = infalInflater.inflate(R.layout.custom_placement_report, null);
        }

        TextView srNo =  (TextView) convertView.findViewById(R.id.srno);
        TextView date = (TextView) convertView.findViewById(R.id.textdate);
        TextView crop = (TextView) convertView.findViewById(R.id.txtcrop);
        TextView bags = (TextView) convertView.findViewById(R.id.txtbags);
        TextView qty = (TextView) convertView.findViewById(R.id.textqty);

        LinearLayout listLayout = (LinearLayout) convertView.findViewById(R.id.item_id);

        // child rows are "="-separated: srNo=date=crop=bags=qty
        String[] TempText = childText.split("=");
        // The first field must parse as an int. A serial of 4 gives LTGRAY and 5 gives WHITE. A
        // non-numeric first field throws NumberFormatException, and a string with fewer than five
        // fields throws ArrayIndexOutOfBoundsException below.
        final int colorChanged = (int) (Integer.parseInt(TempText[0]) % 2 == 0 ? Color.LTGRAY:Color.WHITE);

        listLayout.setBackgroundColor(colorChanged);
        srNo.setText(TempText[0]);
        date.setText(TempText[1]);
        crop.setText(TempText[2]);
        bags.setText(TempText[3]);
        qty.setText(TempText[4]);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This uses the same map lookup as getChild, so a group missing from the map fails here
        // too.
        return this.childrenMap.get(this.groups.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        LinearLayout listLayout = (LinearLayout)convertView.findViewById(R.id.group_id);

        // A header needs at least one "-". For example, "North-East-Zone" shows "North-East",
        // while a header with no "-" throws ArrayIndexOutOfBoundsException.
        String[] TempText = headerTitle.split("-");

        // Bold is applied on every bind, so recycled header views stay bold.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(TempText[0] + '-' + TempText[1]);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
