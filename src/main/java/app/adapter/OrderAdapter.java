/*
 * Lists gift order entries, each with an acknowledgement checkbox, followed by one footer row that
 * totals the company's balance and redeemed points. The hosting context must implement
 * OnIndexChangedListener, because the constructor casts it; each checkbox change is reported to it
 * with the entry id and 1 or 0. checkedStates mirrors the checkbox state per list position. It is
 * seeded from each entry's acknowledged flag, updated on every change, and applied last in
 * onBindViewHolder, so rows scrolled back into view keep their state. The company code in
 * UserPrefs picks which gift image base URL is used.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.OnIndexChangedListener;
import app.model.CompanyFlags;
import app.network.ApiEndpoints;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Context context;
    private ArrayList<GiftEntry> items;
    private int layoutResId;
    private OnIndexChangedListener listener;
    /**
     * Keyed by position in items and filled only in the constructor, so entries added to items
     * later have no stored state and read as false.
     */
    private final SparseBooleanArray checkedStates;
    private UserPrefs preferences;

    public OrderAdapter(Context context,ArrayList<GiftEntry> items,int layoutResource) {
        this.items=items;
        layoutResId = layoutResource;
        this.context = context;
        // Throws ClassCastException when the context does not implement OnIndexChangedListener.
        listener = (OnIndexChangedListener)context;
        checkedStates = new SparseBooleanArray();
        preferences=new UserPrefs(context);


        // Seeds one state per entry: acknowledged == 1 gives true, any other value false.
        for(int i=0;i<items.size();i++)
        {
            if(this.items.get(i).getAcknowledged() == 1)
                checkedStates.append(i, true);// acknowledged
            else
                checkedStates.append(i, false); // not acknowledged

        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, added only when there is at least one entry: 3 entries
        // give 4 positions, and 0 entries give 0, so there is no footer.
        int i=this.items.size()==0 ? this.items.size(): this.items.size()+1;
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // True only for position == items.size(), the slot after the last entry: with 3 entries,
        // position 3 is the footer (type 1) and positions 0 to 2 are entries (type 2).
        if(position+1==items.size()+1)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read on every bind; it decides the image URL below, and codes other than V and PS load
        // no image.
        String companyCode = preferences.getStoredString("companycode");
        if(holder instanceof OrderItemViewHolder) {
            final OrderItemViewHolder itemHolder = (OrderItemViewHolder) holder;
            GiftEntry currentItem = items.get(position);
            if(companyCode.equalsIgnoreCase("V")) {
                com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> iRequest=com.bumptech.glide.Glide.with(context).load(ApiEndpoints.giftImagesBaseUrl+currentItem.getImageCode()+".png");
                iRequest.placeholder(R.drawable.no_preview);
                iRequest.optionalCenterCrop();
                iRequest.into(itemHolder.productImage);
            }else if(companyCode.equalsIgnoreCase("PS")){
                com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> iRequest= com.bumptech.glide.Glide.with(context).load(ApiEndpoints.panGiftImagesBaseUrl+currentItem.getImageCode()+".png");
                iRequest.placeholder(R.drawable.no_preview);
                iRequest.optionalCenterCrop();
                iRequest.into(itemHolder.productImage);

            }
            itemHolder.productName.setText(currentItem.getProduct());
            itemHolder.productPoints.setText(String.valueOf(currentItem.getPoints()));
            itemHolder.productQty.setText(String.valueOf(currentItem.getUnit()));
            itemHolder.totalPoints.setText("Total "+String.valueOf(currentItem.getTotalPoints()));
            // A present date is prefixed with the acknowledged_on string; an empty date clears the
            // view, which a recycled holder needs.
            if(!currentItem.getAckDate().isEmpty())
                itemHolder.ackDate.setText(context.getString(R.string.acknowledged_on)+" "+currentItem.getAckDate());
            else
                itemHolder.ackDate.setText("");

            // An acknowledged entry is locked checked so it cannot be unticked here; other entries
            // stay editable.
            if(currentItem.getAcknowledged()==1) {
                itemHolder.ackCheckBox.setChecked(true);
                itemHolder.ackCheckBox.setEnabled(false);
            }
            else {
                itemHolder.ackCheckBox.setChecked(false);
                itemHolder.ackCheckBox.setEnabled(true);
            }
              // Replaced on each bind, so the listener reads the holder's current adapter position
              // rather than the position captured at bind time.
              itemHolder.ackCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
                        if (itemHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        GiftEntry currentItem = items.get(itemHolder.getAdapterPosition());
                        // Updating both checkedStates and the entry's own flag keeps them in step,
                        // so later binds of this position show the new state.
                        checkedStates.append(itemHolder.getAdapterPosition(),isChecked);
                        if(isChecked) {
                            listener.onIndexChanged(currentItem.getEntryId(),1);
                            currentItem.setAcknowledged(1);
                        }else {
                            listener.onIndexChanged(currentItem.getEntryId(),0);
                            currentItem.setAcknowledged(0);
                        }



                    }
                });

            // Applied after the new listener is attached, so if the stored state differs from the
            // box's current state, this call fires onCheckedChanged and reports the stored state
            // to the host.
            itemHolder.ackCheckBox.setChecked(checkedStates.get(position));

        }else if(holder instanceof FooterViewHolder){
            FooterViewHolder footerHolder= (FooterViewHolder) holder;

           // The footer reads the CompanyFlags saved under mainflag; total is balance plus
           // redeemed, so 120 balance and 30 redeemed show 150.
           CompanyFlags flags = (CompanyFlags)(new UserPrefs(context)).getObject("mainflag",CompanyFlags.class);
            footerHolder.remainingPoints.setText(String.valueOf(flags.getBalancePoints()));
            footerHolder.usedPoints.setText(String.valueOf(flags.getRedeemedPoints()));
            int total=flags.getBalancePoints()+flags.getRedeemedPoints();
            footerHolder.totalPoints.setText(String.valueOf(total));

        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 inflates the entry layout given to the constructor and type 1 the footer layout;
        // getItemViewType only ever returns these two types.
        if(viewType==2) {

            View v;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(this.layoutResId, parent, false);
            return new OrderItemViewHolder(v); // view holder for normal items
        }
        else if(viewType==1) {
            View v;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.orderfooter, parent, false);

            return new FooterViewHolder(v); // view holder for the points footer
        }

           return null;
    }

   class OrderItemViewHolder extends RecyclerView.ViewHolder
    {
        TextView productName,productPoints,productQty,totalPoints,ackDate;
        ImageView productImage;
        CheckBox ackCheckBox;

        OrderItemViewHolder(View view) {
            super(view);

              this.productName = (TextView)view.findViewById(R.id.tv_productname);
              this.productPoints=(TextView) view.findViewById(R.id.tv_productpoints);
              TextView multiplicator=(TextView) view.findViewById(R.id.tv_multiplicator);
              this.productQty= (TextView) view.findViewById(R.id.tv_productqty);
              this.totalPoints= (TextView) view.findViewById(R.id.tv_totalpoints);
              this.ackDate= (TextView) view.findViewById(R.id.tv_ackdate);
              this.productImage=(ImageView) view.findViewById(R.id.imgViewProduct);
              this.ackCheckBox = (CheckBox)view.findViewById(R.id.checboxAck);
              LinearLayout linMain=(LinearLayout) view.findViewById(R.id.linerparent);



          }



    }

    private class FooterViewHolder extends RecyclerView.ViewHolder

    {
        TextView totalPoints,remainingPoints,usedPoints;
        FooterViewHolder(View view)
        {
            super(view);

            TextView label_totalpoints=(TextView) view.findViewById(R.id.label_totalpoints);
            this.totalPoints=(TextView) view.findViewById(R.id.tv_totalpoints);
             TextView label_remainingpoints=(TextView) view.findViewById(R.id.label_remainingpoints);
            this.remainingPoints=(TextView) view.findViewById(R.id.tv_remainingpoints);
            TextView label_usedpoints=(TextView) view.findViewById(R.id.label_usedpoints);
            this.usedPoints=(TextView) view.findViewById(R.id.tv_usedpoints);




        }
    }




}
