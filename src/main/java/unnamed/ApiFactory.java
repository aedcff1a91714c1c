/*
 * Builds one Retrofit-backed DjApi when the class is first loaded, and getApi hands that same
 * instance to each caller. The OkHttp client carries a logging interceptor, Gson turns JSON bodies
 * into the response classes, and the base URL comes from AppUtils.decode.
 */
package unnamed;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {

    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    private static OkHttpClient httpClient;
    private static Retrofit retrofit;
    private static DjApi api;

    static {
        // BASIC logs each request line and the response status line, without headers or bodies.
        // The level is set before the client is built.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();


        retrofit = new Retrofit.Builder()
                .baseUrl(AppUtils.decode("WRJGEQNOTgMTFk8IUFZVUVNMT1c=", new String[]{"mtSvNjRV81Hob9VfNZ1CP3BWWqBIx/LZyJ1nku/7phk=",
                "q7KdVw00kjOLCbQ5Dap0Ckk0Y5l9o5furv4GpoyZw3s="}))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        api = retrofit.create(DjApi.class);
    }

    public static DjApi getApi() {
        return api;
    }


}
