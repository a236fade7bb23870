/*
 * Backs an expandable list in which each group is a header string and its children are dash-joined
 * row strings. The children sit in a map keyed by the full header. getGroupView shows only the
 * header text before the first dash. getChildView splits a row with splitRow and shows its index,
 * crop, variety and three quantity fields, shading rows by the parity of the index. Ids are
 * positions only.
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

public class VarietyExpandableAdapter extends BaseExpandableListAdapter{


    private Context context;
    private List<String> groupHeaders;
    /**
     * Every header in groupHeaders needs an entry here; otherwise get returns null and getChild
     * and getChildrenCount throw.
     */
    private HashMap<String, List<String>> childItems;

    public VarietyExpandableAdapter(Context context, List<String> groupHeaders,HashMap<String, List<String>> childItems) {
        this.context = context;
        this.groupHeaders = groupHeaders;
        this.childItems = childItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.childItems.get(this.groupHeaders.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.custom_sr_varietylist, null);
        }

        TextView t1 = (TextView) convertView.findViewById(R.id.txtsrno);
        TextView t2 = (TextView) convertView.findViewById(R.id.txtcropname);
        TextView t3 = (TextView) convertView.findViewById(R.id.textvariety);
        TextView t4 = (TextView) convertView.findViewById(R.id.txtplqty);
        TextView t5 = (TextView) convertView.findViewById(R.id.txtsrqty);
        TextView t6 = (TextView) convertView.findViewById(R.id.txtnetqty);
        LinearLayout rowlayout = (LinearLayout) convertView.findViewById(R.id.item_id);

        // A child needs at least ten dash-separated fields, since index 9 is read; splitRow keeps
        // a variety name that contains a dash in one field.
        String data[]=splitRow(childText);
        // The index must parse as an int, or parseInt throws NumberFormatException. Even indexes
        // get LTGRAY and odd ones white; for example "4" is gray and "3" is white.
        if (Integer.parseInt(data[0]) %2==0){
            rowlayout.setBackgroundColor(Color.LTGRAY);
        }else{
            rowlayout.setBackgroundColor(Color.WHITE);
        }

        // Index "0" shows a blank number, and because 0 is even that row is also shaded.
        if(data[0].equalsIgnoreCase("0")){
            t1.setText("");
        }else{
            t1.setText(data[0]);
        }
        t2.setText(data[1]);
        t3.setText(data[2]);
        // Fields 4, 6 and 9 are plqty, srqty and netqty; the bag fields are not shown.
        t4.setText(data[4]);
        t5.setText(data[6]);
        t6.setText(data[9]);

        return convertView;
    }

    /**
     * Splits a '-'-joined child row (index, crop, variety, plbags, plqty, srbags, srqty, srbagsqty,
     * netbags, netqty, netbagsqty) into its 11 fields, the variety keeping its own dashes.
     */
    public static String[] splitRow(String row) {
        // The limit of -1 keeps trailing empty strings, so empty last fields still count toward
        // the 11.
        String[] parts = row.split("-", -1);
        int extra = parts.length - 11;
        // With 11 or fewer parts there is nothing to merge, and the split array is returned
        // unchanged.
        if (extra <= 0) {
            return parts;
        }
        String[] fields = new String[11];
        fields[0] = parts[0];
        fields[1] = parts[1];
        StringBuilder variety = new StringBuilder(parts[2]);
        // Each surplus part belongs to the variety. For example,
        // "1-Rice-Red-Star-2-20-1-10-0-1-10-0" splits into 12 parts, so extra is 1 and the variety
        // becomes "Red-Star".
        for (int i = 3; i <= 2 + extra; i++) {
            variety.append('-').append(parts[i]);
        }
        fields[2] = variety.toString();
        // The last eight fields are always taken from the end of the split, so they stay aligned
        // whatever the variety contains.
        System.arraycopy(parts, 3 + extra, fields, 3, 8);
        return fields;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childItems.get(this.groupHeaders.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupHeaders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupHeaders.size();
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

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        LinearLayout rowlayout = (LinearLayout) convertView.findViewById(R.id.group_id);

        // Only the text before the first dash is shown as the group label.
        String[] header=headerTitle.split("-");
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(header[0]);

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
