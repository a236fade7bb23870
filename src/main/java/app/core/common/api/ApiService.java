/*
 * Retrofit interface describing one multipart POST to the add-retailer page. RetrofitClient.create
 * turns it into a working service, and the caller runs the returned Call.
 */
package app.core.common.api;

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
 * The new-retailer upload: the form's text parts and the photos.
 */
public interface ApiService {

    @Multipart
    @POST(ApiEndpoints.addRetailerPage)
    Call<ApiResult> addRetailer(@Part("state") RequestBody state,
                                @Part("firmname") RequestBody firmName,
                                @Part("propname") RequestBody propName,
                                @Part("address") RequestBody address,
                                @Part("village") RequestBody village,
                                @Part("tehsil") RequestBody tehsil,
                                @Part("district") RequestBody district,
                                @Part("pincode") RequestBody pinCode,
                                @Part("mobile") RequestBody retailerMobile,
                                @Part("dob") RequestBody dob,
                                @Part("doma") RequestBody doma,
                                @Part("androidsts") RequestBody androidStatus,
                                @Part("spname") RequestBody salesPerson,
                                @Part("maize") RequestBody maize,
                                @Part("hybpaddy") RequestBody hybridPaddy,
                                @Part("respaddy") RequestBody researchPaddy,
                                @Part("hybcorn") RequestBody hybridCorn,
                                @Part("pearlmillet") RequestBody pearlMillet,
                                @Part("hybmustard") RequestBody hybridMustard,
                                @Part("resmustard") RequestBody researchMustard,
                                @Part("reswheat") RequestBody researchWheat,
                                @Part("bustype") RequestBody businessType,
                                @Part("pridist") RequestBody primaryDistributor,
                                @Part("secdist") RequestBody secondaryDistributor,
                                @Part("e_mail") RequestBody email,
                                @Part("mobile1") RequestBody userMobile,
                                @Part("deviceid") RequestBody deviceId,
                                @Part("compcode") RequestBody companyCode,
                                @Part("delcrop") RequestBody crops,
                                @Part List<MultipartBody.Part> photos);
}
