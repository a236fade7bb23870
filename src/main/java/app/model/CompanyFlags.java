/*
 * Immutable snapshot of the selected company's scheme state, set once by the constructor. The
 * getters give readable names over the short stored field names, which Gson keeps as the keys.
 */
package app.model;

/**
 * Scheme flags and point totals of the selected company, from the giftRedeemPage and
 * giftRedeemRepPage replies. It is saved with Gson under "mainflag" and read back with
 * UserPrefs.getObject, so the field names are the stored keys.
 */
public class CompanyFlags {

    /**
     * The getters rename these fields: the stored JSON uses compflg, redeemflg and redackflg,
     * while callers see getStatusFlag, getRedeemFlag and getFlag. Renaming a field breaks reading
     * an object saved earlier.
     */
    private int compflg, redeemflg, redackflg;
    private String cfdtype;
    private int redeempoints, balpoints, preschpoints, bonuspoints;

    public CompanyFlags(int compflg, int redeemflg, int redackflg, String cfdtype, int redeempoints, int balpoints,
                        int preschpoints, int bonuspoints) {
        this.compflg = compflg;
        this.redeemflg = redeemflg;
        this.redackflg = redackflg;
        this.cfdtype = cfdtype;
        this.redeempoints = redeempoints;
        this.balpoints = balpoints;
        this.preschpoints = preschpoints;
        this.bonuspoints = bonuspoints;
    }

    // compflg: 0 while the scheme runs, 1 once it is closed
    public int getStatusFlag() {
        return compflg;
    }

    // redeemflg: 1 once redemption is open for this retailer
    public int getRedeemFlag() {
        return redeemflg;
    }

    // redackflg: 1 once the redeemed gifts are acknowledged
    public int getFlag() {
        return redackflg;
    }

    // cfdtype: the carry-forward type
    public String getCarryForward() {
        return cfdtype;
    }

    /**
     * The point totals are stored as given and are not checked against each other; balpoints is
     * not derived from the others here.
     */
    public int getRedeemedPoints() {
        return redeempoints;
    }

    public int getBalancePoints() {
        return balpoints;
    }

    public int getPreSchemePoints() {
        return preschpoints;
    }

    // bonuspoints: the points of the current scheme
    public int getSchemePoints() {
        return bonuspoints;
    }
}
