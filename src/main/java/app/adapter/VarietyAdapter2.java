/*
 * Shows crop target rows in a RecyclerView and filters them by typed text. The full list and the
 * displayed list start as the same list. The filter builds a new list of matches in its background
 * step, and publishResults swaps that list in as filteredItems and refreshes. Item count, binding
 * and clicks all read filteredItems, so a tap gives VarietyClickListener the item actually shown
 * at that position.
 */
package app.adapter;

import android.content.Context;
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

/**
 * VarietyAdapter2
 *
 * RecyclerView adapter that renders the list of crop varieties with their targets
 * and sale figures. Supports filtering by crop name or variety and forwards item
 * clicks back to a {@link VarietyClickListener}.
 */

public class VarietyAdapter2 extends RecyclerView.Adapter<VarietyAdapter2.VarietyHolder> implements Filterable{

    private VarietyClickListener listener;
    /**
     * A user type of RET (any case) hides both total sale columns in every holder.
     */
    private String userType;
    private List<CropTarget> items;
    /**
     * The rows currently displayed; it is either the full items list or the latest filter result.
     */
    private List<CropTarget> filteredItems;

    public VarietyAdapter2(Context context, List<CropTarget> list, VarietyClickListener listener, String userType) {
        this.listener = listener;
        this.items = list;
        this.userType = userType;
        this.filteredItems = list;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty constraint restores the full list.
                String charString = constraint.toString();
                List<CropTarget> resultItems;

                if (charString.isEmpty()) {

                    resultItems = items;
                } else {

                    ArrayList<CropTarget> filteredList = new ArrayList<>();

                    // Crop names match case-insensitively anywhere in the name, but varieties are
                    // matched with the constraint exactly as typed. For example, "ric" matches the
                    // crop "Rice", while the variety "Ric-1" matches only "Ric".
                    for (CropTarget row : items) {

                        // crop name or variety match

                        if (row.getCropName().toLowerCase().contains(charString.toLowerCase()) || row.getVariety().contains(constraint)) {
                            filteredList.add(row);
                        }
                    }

                    resultItems = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the displayed list is replaced; items stays whole, so every later filter
                // searches all rows.
                filteredItems = (ArrayList<CropTarget>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(VarietyHolder holder, int position) {
        CropTarget item = filteredItems.get(position);
        String no = String.valueOf(item.getSrNo());
        // A serial number of 0 shows as blank.
        if(no.equalsIgnoreCase("0")) {
            no = "";
            holder.srNoText.setText(no);
        }
        else{
            holder.srNoText.setText(no);
        }

        // Rows with an empty crop name hide the crop and variety views, and other rows show them.
        // Both states are set because holders are reused across rows.
        if(item.getCropName().equalsIgnoreCase("")) {
            holder.cropView.setVisibility(View.GONE);
            holder.varietyView.setVisibility(View.GONE);
        }else{
            holder.cropView.setVisibility(View.VISIBLE);
            holder.varietyView.setVisibility(View.VISIBLE);
        }

        holder.cropNameText.setText(item.getCropName());
        holder. varietyText.setText(item.getVariety());
        holder. targetText.setText(item.getTargetBags());
        holder.  targetQtyText.setText(item.getTargetQty());
        holder. totalSaleBagsText.setText(item.getTotalSaleBags());
        holder. totalSaleQtyText.setText(item.getTotalSaleQty());
    }

    @Override
    public VarietyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_varietylist, parent, false);
            // Every row uses R.layout.custom_varietylist, because viewType is ignored.
            return new VarietyHolder(view);
    }

    public interface VarietyClickListener {
        void onVarietyClick(CropTarget item);
    }

    public class VarietyHolder extends RecyclerView.ViewHolder{
        public TextView srNoText,varietyText,cropNameText,targetText,targetQtyText,totalSaleBagsText,totalSaleQtyText;
        public View cropView, varietyView;

        public VarietyHolder(View itemView) {
            super(itemView);
             srNoText = (TextView) itemView.findViewById(R.id.txtsrno);
             cropNameText = (TextView) itemView.findViewById(R.id.txtcropname);
             varietyText = (TextView) itemView.findViewById(R.id.textvariety);
             targetText = (TextView) itemView.findViewById(R.id.texttarget);
             targetQtyText = (TextView) itemView.findViewById(R.id.texttargetqty);
             totalSaleBagsText = (TextView) itemView.findViewById(R.id.texttotsalebags);
             totalSaleQtyText = (TextView) itemView.findViewById(R.id.texttotsaleqty);
             cropView = (View) itemView.findViewById(R.id.view_crop);
             varietyView = (View) itemView.findViewById(R.id.view_var);

            // userType is fixed when the adapter is built, so the sale columns are hidden once per
            // holder and never shown again for it.
            if(userType.equalsIgnoreCase("RET")){
                totalSaleBagsText.setVisibility(View.GONE);
                totalSaleQtyText.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the holder has no adapter position, for example during a
                    // refresh.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onVarietyClick(filteredItems.get(getAdapterPosition()));
                }
            });
        }
    }


}
