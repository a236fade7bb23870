/*
 * Immutable row of a retailer's sales-return breakdown by variety. Values are fixed by the
 * constructor and read through getters, with no setters.
 */
package app.adapter;

/**
 * One variety of a retailer's sales return: placement (gr), sales return (sr) and net bags and
 * quantities, as text. Serial 0 marks the total row.
 */
public class VarietyRow {

    private int srNo;
    /**
     * Net figures are stored as passed, not computed from the placement and return figures, so the
     * three groups can disagree if the caller's values do. Every figure is text and needs parsing
     * before arithmetic.
     */
    private String cropName, variety, plbags, grQty, srbags, srQty, srbagsqty, netbags, netQty, netbagsqty;

    // ups and mpwt are accepted but not stored
    public VarietyRow(int srNo, String cropName, String variety, String ups, String mpwt, String plbags, String grQty,
                      String srbags, String srQty, String srbagsqty, String netbags, String netQty, String netbagsqty) {
        this.srNo = srNo;
        this.cropName = cropName;
        this.variety = variety;
        this.plbags = plbags;
        this.grQty = grQty;
        this.srbags = srbags;
        this.srQty = srQty;
        this.srbagsqty = srbagsqty;
        this.netbags = netbags;
        this.netQty = netQty;
        this.netbagsqty = netbagsqty;
    }

    /**
     * srNo is the only numeric field, so the total row can be picked out by comparing it with 0
     * rather than parsing text.
     */
    public int getSrNo() {
        return srNo;
    }

    public String getCropName() {
        return cropName;
    }

    public String getVariety() {
        return variety;
    }

    public String getPlbags() {
        return plbags;
    }

    // The placement quantity (plqty)
    public String getGrQty() {
        return grQty;
    }

    public String getSrbags() {
        return srbags;
    }

    public String getSrQty() {
        return srQty;
    }

    public String getSrbagsqty() {
        return srbagsqty;
    }

    public String getNetbags() {
        return netbags;
    }

    public String getNetQty() {
        return netQty;
    }

    public String getNetbagsqty() {
        return netbagsqty;
    }
}
