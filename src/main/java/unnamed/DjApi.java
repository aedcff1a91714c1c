/*
 * Retrofit declarations for GET endpoints of one server script, each picking its action through
 * the act parameter. Every method except fetchToken sends the token as a1, and @Query values are
 * appended to the fixed query already in the path. The leading slash makes each path resolve from
 * the host root of the base URL, and fetchCategoryTracks asks for 10 tracks per page.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DjApi {
    @GET("/api2/get.php?act=getToken&a1=YOUR_API_USER&a2=YOUR_API_PASSWORD")
    Call<TokenResponse> fetchToken(@Query("a3") String deviceId, @Query("a4") String packageName);

    @GET("/api2/get.php?act=newArticleHome&newMusic=100")
    Call<NewTracksResponse> fetchNewTracks(@Query("a1") String token);

    @GET("/api2/get.php?act=listArticleCat&type=music&range=year&sort=date&limit=10")
    Call<CategoryResponse> fetchCategoryTracks(@Query("a1") String token, @Query("cat") int cat, @Query("page") int page);

    @GET("/api2/get.php?act=listTop&type=music")
    Call<TopTracksResponse> fetchTopTracks(@Query("a1") String token, @Query("sort") String sort);


    @GET("/api2/get.php?act=articleInfo")
    Call<ArticleInfoResponse> fetchArticleInfo(@Query("a1") String token, @Query("id") long id);


}
