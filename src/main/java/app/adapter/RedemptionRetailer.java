/*
 * Holds the five retailer values shown by RedemptionAdapter; the ten-argument constructor keeps
 * only name, location, mobile, redemption and carry and drops the other arguments.
 */
package app.adapter;

public class RedemptionRetailer {


    String name;
    String location;
    String mobile;
    /**
     * A string flag that RedemptionAdapter shows as Yes only when it equals 1.
     */
    String redemption;
    String carry;

    public RedemptionRetailer()
    {

    }

    public RedemptionRetailer(int code,String name,String location,String mobile,String redemption,String carry,String panNo,
                              String address,String partyType,String dispatchAddress)
   {

       this.name=name;
       this.location=location;
       this.mobile=mobile;
       this.redemption=redemption;
       this.carry=carry;

   }

    public String getRedemption()
    {
       return redemption;
    }
    public String getCarry()
    {
        return carry;
    }
    public String getName()
    {
        return name;
    }
    public String getLocation()
    {
        return location;
    }
    public String getMobile() { return mobile;}
}
