/*
 * Retrofit interface that sends the retailer edit as one multipart POST to
 * ApiEndpoints.saveRetailerPage, a path resolved against the base URL of the Retrofit instance
 * that creates it.
 */
package retail.app.base.network;

import java.util.List;

import app.core.common.model.ApiResult;
import app.network.ApiEndpoints;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The edit of a retailer's record: the form's text parts, one "Yes"/"No" status per photo slot
 * ("Yes": a new photo for it is attached), and the new photos.
 */
public interface RetailerApi {

    @Multipart
    @POST(ApiEndpoints.saveRetailerPage)
    Call<ApiResult> saveRetailer(@Part("propname") RequestBody propName,
                                 @Part("address") RequestBody address,
                                 @Part("tehsil") RequestBody tehsil,
                                 @Part("pincode") RequestBody pinCode,
                                 @Part("mobile") RequestBody retailerMobile,
                                 @Part("dob") RequestBody dob,
                                 @Part("doma") RequestBody doma,
                                 @Part("androidsts") RequestBody androidStatus,
                                 @Part("e_mail") RequestBody email,
                                 @Part("mobile1") RequestBody userMobile,
                                 @Part("deviceid") RequestBody deviceId,
                                 @Part("compcode") RequestBody companyCode,
                                 @Part("delcrop") RequestBody crops,
                                 @Part("retImageStatus") RequestBody retPhotoStatus,
                                 @Part("vcImageStatus") RequestBody cardPhotoStatus,
                                 @Part("sbImageStatus") RequestBody sbPhotoStatus,
                                 @Part("aadhaarImageStatus") RequestBody aadhaarPhotoStatus,
                                 @Part("pancardImageStatus") RequestBody panPhotoStatus,
                                 @Part("slImageStatus") RequestBody slPhotoStatus,
                                 @Part List<MultipartBody.Part> photos);
}
