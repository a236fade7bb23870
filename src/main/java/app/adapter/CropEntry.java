/*
 * Holds one row of the crop list drawn by CropEntryAdapter, with every value kept as text except
 * the serial number; the adapter treats a serial number of 0 and an empty date as the marks of a
 * summary row.
 */
package app.adapter;

public class CropEntry {
    String cropName;
    String date;
    String bags;
    String qty;
    String code;

    public CropEntry() {
    }

    /**
     * Left at 0 by the empty constructor, and 0 is shown by the adapter as a blank number cell.
     */
    int srNo;

    public int getSrNo() {
        return srNo;
    }


    public CropEntry(int srNo, String code, String date, String cropName, String bags, String qty) {
        this.srNo = srNo;
        this.code = code;
        this.date = date;
        this.cropName = cropName;
        this.bags = bags;
        this.qty = qty;
    }

    public String getCropName() {
        return cropName;
    }

    public String getDate() {
        return date;
    }

    public String getBags() {
        return bags;
    }

    public String getQty() {
        return qty;
    }

    public String getCode() {
        return code;
    }
}
