/*
 * Binds a list of CropEntry rows into a RecyclerView using the custom_placementcroplist layout and
 * reports row taps through SelectionListener. onCreateViewHolder inflates a row and its holder
 * finds the views once; onBindViewHolder then fills them from filteredItems, which starts as the
 * very list passed to the constructor. A row with serial number 0 gets an empty number cell, and a
 * row with an empty date is drawn without dividers and in bold. The item count, the binding and
 * the click lookup all read filteredItems, so they stay in step with each other.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.renmeza.renmeza_retail.R;

import java.util.List;

public class CropEntryAdapter extends RecyclerView.Adapter<CropEntryAdapter.CropEntryViewHolder> implements
        Filterable {
    /**
     * Called on every row tap, so it must not be null once rows can be clicked.
     */
    private SelectionListener listener;
    private List<CropEntry> items;
    private List<CropEntry> filteredItems;

    public interface SelectionListener {
        public void onItemSelected(CropEntry entry, int pos);
    }

    public CropEntryAdapter(Context context, List<CropEntry> items, SelectionListener listener) {
        this.listener = listener;
        this.items = items;
        // Both fields refer to the same list object, so changes the caller makes to that list
        // appear after the adapter is notified.
        this.filteredItems = items;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(final CropEntryViewHolder holder, final int position) {
        final CropEntry item = filteredItems.get(position);
        // The int is compared as text, e.g. srNo 3 gives "3" and is shown, while srNo 0 gives "0"
        // and leaves the cell blank.
        final String srno=String.valueOf(item.getSrNo());
        if(srno.equals("0"))
        {
            holder.srNo.setText("");
        }

        else
        {
            // Text is set in both branches so that a recycled holder never keeps the previous
            // row's number.
            holder.srNo.setText(String.valueOf(item.getSrNo()));
        }
        // Rows without a date are summary rows: no dividers, bold text
        if(item.getDate().equalsIgnoreCase(""))
        {
            holder.cropDivider.setVisibility(View.GONE);
            holder.varietyDivider.setVisibility(View.GONE);
            // Passing the current typeface keeps the font family and only adds the bold style.
            holder.cropName.setTypeface(holder.cropName.getTypeface(), Typeface.BOLD);
            holder.bags.setTypeface(holder.bags.getTypeface(), Typeface.BOLD);
            holder.qty.setTypeface(holder.qty.getTypeface(), Typeface.BOLD);               }
        else
        {
            // Dividers and the plain face are set again because a recycled holder may have had
            // them changed for a summary row.
            holder.cropDivider.setVisibility(View.VISIBLE);
            holder.varietyDivider.setVisibility(View.VISIBLE);
            holder.cropName.setTypeface(Typeface.DEFAULT);
            holder.bags.setTypeface(Typeface.DEFAULT);
            holder.qty.setTypeface(Typeface.DEFAULT);

        }
        holder.date.setText(item.getDate());
        holder.cropName.setText(item.getCropName());
        holder.bags.setText(item.getBags());
        holder.qty.setText(item.getQty());

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps on a holder that is being removed or is not yet laid out are ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The item is looked up by the position captured at bind time, while the listener
                // is given the holder's current adapter position.
                CropEntry selectedItem = filteredItems.get(position);
                listener.onItemSelected(selectedItem, holder.getAdapterPosition());

            }
        });

    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public CropEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_placementcroplist, parent, false);
        return new CropEntryViewHolder(itemView);
    }

    public class CropEntryViewHolder extends RecyclerView.ViewHolder {
        public TextView srNo, cropName,date,bags,qty;
        public View cropDivider,varietyDivider;public LinearLayout parentLayout;

        /**
         * The view lookups run once per inflated row, so each bind only sets text, style and
         * visibility.
         */
        public CropEntryViewHolder(View view) {
            super(view);
            srNo = (TextView) view.findViewById(R.id.txtsrno);
            cropName = (TextView) view.findViewById(R.id.txtcropname);
            date = view.findViewById(R.id.textdate);
            bags = view.findViewById(R.id.textbags);
            qty = view.findViewById(R.id.textqty);
            cropDivider = view.findViewById(R.id.view_crop);
            varietyDivider = view.findViewById(R.id.view_var);
            parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
        }
    }
}
