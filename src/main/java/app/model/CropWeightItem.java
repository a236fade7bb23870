/*
 * Holds one PS report row. It can be built whole by the full constructor, or built empty by the
 * no-argument constructor and then filled through setters, which cover only some fields.
 */
package app.model;

/**
 * One crop/variety row of the PS reports, with its packet count, points and weight. The total
 * and bonus values repeat the report's totals on every row.
 */
public class CropWeightItem {

    private String srNo, crop, variety, ups;
    /**
     * totNomp, totPoints and bonusPoints have setters but no getters here. ups and nomp have
     * getters but no setters, so an item built empty keeps ups null and nomp 0.
     */
    private int nomp, points, totNomp, totPoints, bonusPoints;
    /**
     * Weights are doubles, so sums of many kgs values can pick up rounding error; for example, 0.1
     * + 0.2 gives 0.30000000000000004. Format them before showing.
     */
    private double kgs, totKgs;

    /**
     * An item made this way starts with null text fields and zero counts, points and weights until
     * the setters run.
     */
    public CropWeightItem() {
    }

    public CropWeightItem(String srNo, String crop, String variety, String ups, int nomp, int points, double kgs,
                          int totNomp, int totPoints, double totKgs, int bonusPoints) {
        this.srNo = srNo;
        this.crop = crop;
        this.variety = variety;
        this.ups = ups;
        this.nomp = nomp;
        this.points = points;
        this.kgs = kgs;
        this.totNomp = totNomp;
        this.totPoints = totPoints;
        this.totKgs = totKgs;
        this.bonusPoints = bonusPoints;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getCrop() {
        return crop;
    }

    public String getVariety() {
        return variety;
    }

    public String getUps() {
        return ups;
    }

    // The number of packets (nomp)
    public int getQuantity() {
        return nomp;
    }

    public int getPoints() {
        return points;
    }

    public double getKgs() {
        return kgs;
    }

    public void setSrNo(String srNo) {
        this.srNo = srNo;
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public void setVariety(String variety) {
        this.variety = variety;
    }

    public void setTotNomp(int totNomp) {
        this.totNomp = totNomp;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setKgs(double kgs) {
        this.kgs = kgs;
    }

    public void setTotPoints(int totPoints) {
        this.totPoints = totPoints;
    }

    public void setTotKgs(double totKgs) {
        this.totKgs = totKgs;
    }

    public void setBonusPoints(int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }
}
