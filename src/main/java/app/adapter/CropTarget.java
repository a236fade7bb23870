/*
 * Immutable holder of one variety's target and sale figures for a retailer. Every value is set
 * once by the constructor and read back through getters only, with no setters, so a changed figure
 * means building a new object.
 */
package app.adapter;

/**
 * One variety of a retailer's target: the target bags and quantity and the total sale bags and
 * quantity, as text. Serial 0 marks a total row.
 */
public class CropTarget {

    private int srNo;
    /**
     * All figures stay as the text given, so summing or comparing them needs parsing first. A null
     * passed to the constructor comes back unchanged from its getter.
     */
    private String cropName, variety, bagSize, targetBags, targetQty, totalSaleBags, totalSaleQty;

    public CropTarget(int srNo, String cropName, String variety, String bagSize, String targetBags, String targetQty,
                      String totalSaleBags, String totalSaleQty) {
        this.srNo = srNo;
        this.cropName = cropName;
        this.variety = variety;
        this.bagSize = bagSize;
        this.targetBags = targetBags;
        this.targetQty = targetQty;
        this.totalSaleBags = totalSaleBags;
        this.totalSaleQty = totalSaleQty;
    }

    public int getSrNo() {
        return srNo;
    }

    public String getCropName() {
        return cropName;
    }

    public String getVariety() {
        return variety;
    }

    // Quantity of one bag
    public String getBagSize() {
        return bagSize;
    }

    public String getTargetBags() {
        return targetBags;
    }

    public String getTargetQty() {
        return targetQty;
    }

    public String getTotalSaleBags() {
        return totalSaleBags;
    }

    public String getTotalSaleQty() {
        return totalSaleQty;
    }
}
