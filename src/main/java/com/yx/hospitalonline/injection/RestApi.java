package com.yx.hospitalonline.injection;

import com.yx.hospitalonline.bean.ResultBody;
import com.yx.hospitalonline.bean.result.UpImageResult;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The backend's HTTP interface (paths relative to the server address, see DataLayer).
 *
 * <ul>
 * <li>POST param: the request map (service, method and their parameters) as a JSON body; the
 * answer is {"data": Base64 of the gzipped JSON result}.</li>
 * <li>POST his: a hospital-information-system query (method, orgCode, card ...) as a JSON body;
 * the answer is the JSON result itself.</li>
 * <li>POST loginDoc: form fields login_doc_photo, login_doc_code, login_doc_name.</li>
 * <li>POST upload: multipart, part "type" (the upload kind, e.g. "aimage") and the file part;
 * the answer is {"error": 0, "url": ..., "message": ...}.</li>
 * <li>GET of any address (plain pages, APK download).</li>
 * </ul>
 */
public interface RestApi {

    @POST("param")
    Observable<ResultBody> Param(@Body Map<String, Object> params);

    @POST("his")
    Observable<ResponseBody> httpPostStringForHospital(@Body Map<String, Object> params);

    @FormUrlEncoded
    @POST("loginDoc")
    Observable<ResponseBody> httpPostString(@Field("login_doc_photo") String photo,
                                            @Field("login_doc_code") String code,
                                            @Field("login_doc_name") String name);

    @Multipart
    @POST("upload")
    Observable<UpImageResult> uploadFile(@Part("type") RequestBody type,
                                         @Part MultipartBody.Part file);

    @GET
    Observable<ResponseBody> httpGetString(@Url String url);

    @Streaming
    @GET
    Observable<ResponseBody> downLoadFile(@Url String url);
}
