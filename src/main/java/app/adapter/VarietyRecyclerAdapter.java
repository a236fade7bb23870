/*
 * Shows variety rows in a RecyclerView with text search. varietyList is what gets displayed, and
 * varietyListFull is the source searched. The filter builds a new list, points varietyList at it,
 * and rebinds every row. A serial number of 0 marks a bold total row with a blank number. An empty
 * crop name hides the crop and variety areas. A row tap passes the VarietyRow at its current
 * position in the displayed list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.List;

public class VarietyRecyclerAdapter extends RecyclerView.Adapter<VarietyRecyclerAdapter.VarietyViewHolder> implements Filterable {

    private List<VarietyRow> varietyList;
    /**
     * Unfiltered source for every search; the filter never replaces it, so clearing the query
     * brings all rows back.
     */
    private List<VarietyRow> varietyListFull;
    private ItemClickListener itemClickListener;

    public class VarietyViewHolder extends RecyclerView.ViewHolder {
        public View cropLayout;
        public View varietyLayout;
        public TextView srNo,cropName,variety,grQty,srQty,netQty;

        public VarietyViewHolder(View view) {
            super(view);
            srNo = (TextView) view.findViewById(R.id.txtsrno);
            cropName = (TextView) view.findViewById(R.id.txtcropname);
            variety = (TextView) view.findViewById(R.id.textvariety);
            grQty = (TextView) view.findViewById(R.id.textgrqty);
            srQty = (TextView) view.findViewById(R.id.textsrqty);
            netQty = (TextView) view.findViewById(R.id.textnetqty);
            cropLayout=(View)view.findViewById(R.id.view_crop);
            varietyLayout=(View)view.findViewById(R.id.view_var);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The row comes from varietyList, so after filtering a tap reports the
                    // filtered row at that position.
                    itemClickListener.onItemClick(varietyList.get(getAdapterPosition()));
                }
            });
        }
    }

    public VarietyRecyclerAdapter(Context context, List<VarietyRow> varietyList, ItemClickListener itemClickListener, String blank) {
        this.itemClickListener = itemClickListener;
        this.varietyList = varietyList;
        // Both fields start as the same list object until a filter publishes a new one.
        this.varietyListFull = varietyList;
    }

    @Override
    public VarietyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_srvarietylist, parent, false);

        return new VarietyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VarietyViewHolder holder, int position) {
        VarietyRow row = varietyList.get(position);
        int grqty = 0, srqty = 0, netqty = 0;
        String srNo = String.valueOf(row.getSrNo());
        // Typefaces are set in both branches because holders are recycled; otherwise a bold total
        // row's style would carry over to a normal row.
        if (srNo.equalsIgnoreCase("0")) {
            holder.srNo.setText("");
            holder.cropName.setTypeface(Typeface.DEFAULT_BOLD);
            holder.grQty.setTypeface(Typeface.DEFAULT_BOLD);
            holder.srQty.setTypeface(Typeface.DEFAULT_BOLD);
            holder.netQty.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.srNo.setText(srNo);
            holder.cropName.setTypeface(Typeface.DEFAULT);
            holder.grQty.setTypeface(Typeface.DEFAULT);
            holder.srQty.setTypeface(Typeface.DEFAULT);
            holder.netQty.setTypeface(Typeface.DEFAULT);
        }

        // Rows with an empty crop name hide both areas and parse their quantities directly, so
        // those must be numeric strings, or parseInt throws.
        if (row.getCropName().equalsIgnoreCase("")) {
            holder.cropLayout.setVisibility(View.GONE);
            holder.varietyLayout.setVisibility(View.GONE);
            grqty = Integer.parseInt(row.getGrQty());
            srqty = Integer.parseInt(row.getSrQty());
            netqty = Integer.parseInt(row.getNetQty());
        } else {
            holder.cropLayout.setVisibility(View.VISIBLE);
            holder.varietyLayout.setVisibility(View.VISIBLE);
            // For named crops an empty quantity is shown as 0; for example, grQty "" shows "0" and
            // "12" shows "12".
            if (row.getGrQty().equalsIgnoreCase("")) {
                grqty = Integer.parseInt("0");
            } else {
                grqty = Integer.parseInt(row.getGrQty());
            }
            if (row.getSrQty().equalsIgnoreCase("")) {
                srqty = Integer.parseInt("0");
            } else {
                srqty = Integer.parseInt(row.getSrQty());
            }
            if (row.getNetQty().equalsIgnoreCase("")) {
                netqty = Integer.parseInt("0");
            } else {
                netqty = Integer.parseInt(row.getNetQty());
            }
        }
        holder.cropName.setText(row.getCropName());
        holder.variety.setText(row.getVariety());
        holder.grQty.setText(String.valueOf(grqty));
        holder.srQty.setText(String.valueOf(srqty));
        holder.netQty.setText(String.valueOf(netqty));
    }

    @Override
    public int getItemCount() {
        return varietyList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();

                List<VarietyRow> resultList;
                if (charString.isEmpty()) {
                    // An empty query restores the full source list object itself.
                    resultList = varietyListFull;
                } else {
                    List<VarietyRow> filteredList = new ArrayList<>();
                    for (VarietyRow row : varietyListFull) {
                        // The crop name is matched case-insensitively, but the variety is matched
                        // case-sensitively against the raw query. For example, "ri" matches crop
                        // "Rice" but not a variety "Ri-1" whose crop does not match.
                        if (row.getCropName().toLowerCase().contains(charString.toLowerCase()) || row.getVariety().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                varietyList = (ArrayList<VarietyRow>) filterResults.values;
                // Filtering can change any row, so the whole list is rebound.
                notifyDataSetChanged();
            }
        };
    }

    public interface ItemClickListener {
        void onItemClick(VarietyRow iteam);
    }
}
