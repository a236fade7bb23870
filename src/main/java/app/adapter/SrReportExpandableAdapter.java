/*
 * Backs an ExpandableListView of report groups whose children are "="-separated strings kept in a
 * map under each group's header string. getChildView splits a child into at least eight fields and
 * shows serial number, crop and variety joined, distrabutor, bags, quantity and net quantity on a
 * white row. getGroupView shows the first two "-"-separated parts of the header in bold. Counts
 * and child lookups all go through the groups list first and then the map, so every group string
 * needs a map entry.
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

public class SrReportExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private HashMap<String, List<String>> childrenMap;

    public SrReportExpandableAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {

        this.context = context;
        this.groups = groups;
        this.childrenMap = children;

    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The group's string is the map key. A group without an entry makes get return null, and
        // the chained get throws NullPointerException.
        return this.childrenMap.get(this.groups.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.custom_sr_report, null);
        }

        TextView srNo = (TextView) convertView.findViewById(R.id.srno);
        TextView distrabutor = (TextView) convertView.findViewById(R.id.txtdist);
        TextView crop = (TextView) convertView.findViewById(R.id.txtcrop);
        TextView bags = (TextView) convertView.findViewById(R.id.txtbags);
        TextView qty = (TextView) convertView.findViewById(R.id.textqty);
        TextView netqty = (TextView) convertView.findViewById(R.id.textnetqty);

        LinearLayout listLayout = (LinearLayout) convertView.findViewById(R.id.item_id);

        // child rows are "="-separated fields
        String[] TempText = childText.split("=");
        // The first field must be an integer string. For example, "7" parses, while "A7" throws
        // NumberFormatException.
        final int colorChanged = (int) (Integer.parseInt(TempText[0]) % 2 == 0 ? Color.LTGRAY : Color.WHITE);

        // The background is set to white on every bind, so a recycled row never carries over an
        // earlier color.
        listLayout.setBackgroundColor(Color.WHITE);
        srNo.setText(TempText[0]);
        // Field 0 is the serial number, fields 2 and 3 are joined by "-" as the crop, 4 goes to
        // distrabutor, 5 to bags, 6 to quantity and 7 to net quantity. Field 1 is not shown. For
        // example, "3=x=Paddy=V1=D=10=5=4.5" shows crop "Paddy-V1" and net quantity "4.5". Fewer
        // than eight fields throws ArrayIndexOutOfBoundsException.
        crop.setText(TempText[2] + '-' + TempText[3]);
        distrabutor.setText(TempText[4]);
        bags.setText(TempText[5]);
        qty.setText(TempText[6]);
        netqty.setText(TempText[7]);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Shares getChild's lookup path, so a group missing from the map fails here as well.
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
        LinearLayout listLayout = (LinearLayout) convertView.findViewById(R.id.group_id);

        // The header must contain "-". For example, "North-East-Zone" displays "North-East", and a
        // header with no "-" throws ArrayIndexOutOfBoundsException.
        String[] TempText = headerTitle.split("-");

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
