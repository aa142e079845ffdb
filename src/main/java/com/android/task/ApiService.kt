/*
 * Declares the app's HTTP calls as a Retrofit interface, where each method describes one request
 * and returns an RxJava Observable that emits the parsed response bean. Relative paths are
 * resolved against the base URL of whichever Retrofit instance creates the implementation. Most
 * methods are GETs that send every argument as a URL query parameter. The multipart POSTs instead
 * take a map of RequestBody parts that the caller fills. The interface holds no state, and a
 * request is only sent when a caller subscribes.
 */
package com.android.task

import com.android.bean.BoomInfo
import com.android.bean.Distribution
import com.android.bean.GuideInfo
import com.android.bean.HelpBean
import com.android.bean.HomeInfo
import com.android.bean.LoginInfo
import com.android.bean.MapTypeInfo
import com.android.bean.NewsBean
import com.android.bean.PlaqueInfo
import com.android.bean.SearchBean
import com.android.bean.SignBoardBean
import com.android.bean.SimpleBean
import com.android.bean.SysMsgInfo
import com.android.bean.TrialInfo
import com.android.bean.TypeInfo
import com.android.bean.ZoneInfo

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

import rx.Observable

/**
 * Retrofit implements this at runtime; each method's annotations and return type decide how its
 * request is built and its body converted.
 */
interface ApiService {

    /**
     * lng and lat are Strings here, unlike the Double parameters of the location calls below, so
     * the caller decides how coordinates are formatted.
     */
    @GET("user/userInfo/login")
    fun login(@Query("mobile") mobile: String,
              @Query("password") password: String,
              @Query("lng") lng: String,
              @Query("lat") lat: String,
              @Query("deviceId") deviceId: String): Observable<LoginInfo>

    /**
     * The Kotlin parameter msgCode goes out under the query name smsCode; only the annotation name
     * reaches the server.
     */
    @GET("user/userInfo/registerUser")
    fun registerUser(
            @Query("mobile") mobile: String,
            @Query("password") password: String,
            @Query("smsCode") msgCode: String,
            @Query("userType") userType: String): Observable<SimpleBean>

    @GET("user/userInfo/auditPlaqueInfo")
    fun auditPlaqueInfo(
            @Query("userPid") userPid: String,
            @Query("plaquePid") plaquePid: String,
            @Query("state") state: String,
            @Query("errorMsg") errorMsg: String): Observable<SimpleBean>

    @GET("user/userInfo/forgetPassword")
    fun forgetPassword(
            @Query("mobile") mobile: String,
            @Query("password") password: String,
            @Query("smsCode") smsCode: String): Observable<SimpleBean>

    @GET("user/userInfo/updatePassword")
    fun updatePassword(
            @Query("userPid") userPid: String,
            @Query("mobile") mobile: String,
            @Query("password") password: String,
            @Query("newPassword") newPassword: String): Observable<SimpleBean>

    @GET("user/userInfo/findMessageInfo")
    fun findMessageInfo(@Query("userPid") userPid: String): Observable<SysMsgInfo>

    @GET("home/homeInfo/findHelp")
    fun findHelp(): Observable<HelpBean>

    /**
     * Paging values are sent as decimal integers, e.g. page 2 with pageSize 10 yields
     * ?userPid=…&page=2&pageSize=10 on findPlaqueList.
     */
    @GET("user/userInfo/findPlaqueList")
    fun getSignBoards(@Query("userPid") userPid: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<SignBoardBean>

    /**
     * The leading slash makes this path resolve against the host root of the base URL rather than
     * being appended under its path.
     */
    @GET("/")
    fun getBaiduContent(): Observable<String>

    @Streaming
    @GET
    fun getVideoByPath(@Query("videoName") videoName: String): Observable<ResponseBody>

    @GET("home/homeInfo/findNewsList")
    fun getNewZone(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<ZoneInfo>

    @GET
    fun getMarkerIcon(@Url url: String): Observable<ResponseBody>

    @GET("home/homeInfo/findGuide")
    fun getGuides(): Observable<GuideInfo>

    @GET("home/homeInfo/findHomeInfo")
    fun getHomeInfo(): Observable<HomeInfo>

    @GET("home/homeInfo/findAgreement")
    fun findAgreement(): Observable<SimpleBean>

    @GET("home/homeInfo/findNewsInfo")
    fun getNewsInfo(@Query("newsPid") newsPid: String): Observable<NewsBean>

    @GET("home/homeInfo/findOperationType")
    fun findOperationType(): Observable<TypeInfo>

    @GET("user/userInfo/userFeedback")
    fun postFeedback(
            @Query("userPid") userPid: String,
            @Query("mobile") mobile: String,
            @Query("feedbackContent") feedbackContent: String
    ): Observable<SimpleBean>

    @GET("user/userInfo/sendSMS")
    fun getSmsCode(@Query("mobile") mobile: String, @Query("type") type: Int): Observable<SimpleBean>

    @GET("user/userInfo/findCGPlaqueList")
    fun findCGPlaqueList(@Query("userPid") userPid: String, @Query("type") type: String,
                         @Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<TrialInfo>


    /**
     * Each map entry becomes one multipart part named by its key, and each RequestBody carries its
     * own content type; the reply is parsed as LoginInfo rather than SimpleBean.
     */
    @Multipart
    @POST("user/userInfo/updateUser")
    fun updateProfile(
            @PartMap param: HashMap<String, RequestBody>): Observable<LoginInfo>

    @Multipart
    @POST("home/homeInfo/plaqueExamineT")
    fun plaqueExamineT(
            @PartMap param: HashMap<String, RequestBody>): Observable<SimpleBean>

    @Multipart
    @POST("home/homeInfo/plaqueExamineO")
    fun plaqueExamineO(
            @PartMap param: HashMap<String, RequestBody>): Observable<SimpleBean>

    @Multipart
    @POST("home/homeInfo/updPlaqueExamine")
    fun updPlaqueExamine(
            @PartMap param: HashMap<String, RequestBody>): Observable<SimpleBean>


    /**
     * Shares the mapSearch path with doSearchWork but adds the keyword as searchName.
     */
    @GET("home/homeInfo/mapSearch")
    fun doSearchByTag(
            @Query("lat") latitude: String,
            @Query("lng") longitude: String,
            @Query("searchName") keyword: String): Observable<SearchBean>

    /**
     * Retrofit leaves out query parameters whose value is null, so a null searchType sends only
     * lat and lng.
     */
    @GET("home/homeInfo/findMapInfo")
    fun doSearchByType(
            @Query("lat") latitude: String,
            @Query("lng") longitude: String,
            @Query("type") searchType: String?): Observable<SearchBean>

    /**
     * Same endpoint as doSearchByTag with no searchName; under the null rule, null coordinates are
     * dropped, and both null sends a bare mapSearch request.
     */
    @GET("home/homeInfo/mapSearch")
    fun doSearchWork(
            @Query("lat") latitude: Double?,
            @Query("lng") longitude: Double?): Observable<SearchBean>

    @GET("home/homeInfo/findPlaqueInfo")
    fun findPlaqueInfo(
            @Query("userPid") userPid: String,
            @Query("plaquePid") plaquePid: String): Observable<PlaqueInfo>

    /**
     * Nullable coordinates follow the same rule: a null lat or lng is left out of the query
     * instead of being sent as text.
     */
    @GET("home/homeInfo/findCGLnglat")
    fun getDistribution(
            @Query("userPid") userPid: String,
            @Query("lat") latitude: Double?,
            @Query("lng") longitude: Double?): Observable<Distribution>


    /**
     * Both coordinates are non-null here, so they are always sent, written as Double strings such
     * as 34.25.
     */
    @GET("user/userInfo/updateCGLnglat")
    fun updateLocation(
            @Query("userPid") userPid: String,
            @Query("lat") latitude: Double,
            @Query("lng") longitude: Double): Observable<SimpleBean>

    @GET("home/homeInfo/findMapTypeInfo")
    fun getMapTypes(): Observable<MapTypeInfo>

    @GET("home/homeInfo/findWWCPlaqueInfo")
    fun findWWCPlaqueInfo(@Query("userPid") userPid: String): Observable<SimpleBean>


    @GET("user/userInfo/findBrokeTheNews")
    fun findBrokeTheNews(@Query("userPid") userPid: String,
                         @Query("state") state: String,
                         @Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<BoomInfo>

    @Multipart
    @POST("user/userInfo/brokeTheNews")
    fun brokeTheNews(@PartMap param: HashMap<String, RequestBody>): Observable<SimpleBean>

    @GET("user/userInfo/delBrokeNews")
    fun delBrokeNews(@Query("userPid") userPid: String, @Query("brokeNewsPid") brokeNewsPid: String): Observable<SimpleBean>

}
