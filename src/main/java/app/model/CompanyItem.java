/*
 * Immutable company entry, built once per element of the login reply. Its flags and counts stay as
 * text, so checks compare strings such as "1" rather than numbers.
 */
package app.model;

/**
 * One company of the login reply's "comparray" (stored as "comp_obj"), all values as text.
 */
public class CompanyItem {

    /**
     * unreadCount is text as well, so showing it as a number or comparing it with zero needs
     * parsing. Integer.parseInt throws on an empty or non-numeric value.
     */
    private String code, color1, color2, terms, flagOne, flagTwo, unreadCount;

    /**
     * qrCode, extFlag and compFlag are accepted but not kept. Flag one is the company's redeem
     * flag and flag two its redeem-acknowledged flag: "1" and "0" mean gifts are redeemed and
     * wait for the retailer's acknowledgement.
     */
    public CompanyItem(String code, String color1, String color2, String terms, String qrCode, String extFlag,
                       String compFlag, String flagOne, String flagTwo, String unreadCount) {
        this.code = code;
        this.color1 = color1;
        this.color2 = color2;
        this.terms = terms;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.unreadCount = unreadCount;
    }

    public String getCode() {
        return code;
    }

    public String getColor1() {
        return color1;
    }

    public String getColor2() {
        return color2;
    }

    public String getTerms() {
        return terms;
    }

    public String getFlagOne() {
        return flagOne;
    }

    public String getFlagTwo() {
        return flagTwo;
    }

    public String getUnreadCount() {
        return unreadCount;
    }
}
