/*
 * Builds and holds one process-wide Volley request queue and an image loader that runs on top of
 * it. init must run before getRequestQueue or getImageLoader, because each of them throws
 * IllegalStateException while its field is still null. Requests go through an Apache-client stack
 * that adds the session id held in SMSoap.jsesionId as the Cookie header. Images are cached in
 * memory, with the cache sized from the device's memory class.
 */
package com.dalnorel.sisoris.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalnorel.android.components.SMSoap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class MyVolley {

    /**
     * Set by init and replaced on any later call; every caller of getRequestQueue gets this same
     * instance.
     */
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;



    private MyVolley() {

    }

    public static void init(Context context){
        HttpClientStack httpClientStack = new HttpClientStack(AndroidHttpClient.newInstance("volley/0")){
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {

                // Read inside performRequest, so the Cookie sent is whatever SMSoap.jsesionId
                // holds when each request goes out, not its value at init.
                headers.put("Cookie", SMSoap.jsesionId);

                return super.performRequest(request, headers);
            }
        };
        BasicNetwork network = new BasicNetwork(new HurlStack());
        mRequestQueue = Volley.newRequestQueue(context, httpClientStack);

        //Loader image
        int memClass = ((ActivityManager)context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass reports megabytes, so this is one eighth of the app's heap limit in
        // bytes; a memory class of 64 gives 1024*1024*64/8 = 8388608.
        int cacheSize = 1024 * 1024 * memClass / 8;
        mImageLoader = new ImageLoader(mRequestQueue,
                new LruBitmapCache( cacheSize));

    }

    public static RequestQueue getRequestQueue(){

        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            // not initialized state
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }



    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        String username = "USERNAME";
        String password = "PASSWORD";
        String.format("%s:%s", username, password);
        headers.put("Authorization", "");
        return headers;
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
