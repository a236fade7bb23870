/*
 * Holds one target-setting row as strings for TargetSettingAdapter, which filters on the retailer
 * name and binds every field to a row view.
 */
package app.adapter;

public class TargetSettingItem {
    String crop, retailerName,mobileNo,retailerBags,retailerQty,wholesaleBags,wholesaleQty;
    public TargetSettingItem()
    {

    }

    /**
     * Callers pass the retailer name, mobile number and district value first, then the crop, then
     * the retailer bags and quantity, then the wholesale bags and quantity. This order differs
     * from the field declaration.
     */
    public TargetSettingItem(String retailerName,String mobileNo,String district,String crop,String retailerBags,String retailerQty,String wholesaleBags,String wholesaleQty)
    {
        this.retailerName = retailerName;
        this.mobileNo = mobileNo;
        this.crop = crop;
        this.retailerBags = retailerBags;
        this.retailerQty = retailerQty;
        this.wholesaleBags = wholesaleBags;
        this.wholesaleQty = wholesaleQty;
    }
    public String getCrop(){return crop;}
    public String getMobileNo(){return mobileNo;}
    /**
     * Must be non-null for any item the adapter filters with a non-empty query, because the filter
     * lowercases it.
     */
    public String getRetailerName(){return retailerName;}
    public String getRetailerBags(){return retailerBags;}
    public String getRetailerQty(){return retailerQty;}
    public String getWholesaleBags(){return wholesaleBags;}
    public String getWholesaleQty(){return wholesaleQty;}
}
