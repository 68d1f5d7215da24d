package com.lemon.download.route

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.io.InputStream
import java.net.InetAddress

/**
 * The setting that points the app's servers at this machine: the system property
 * `app.server` (default `127.0.0.1:18080`). Every request to another host (http or https) goes to
 * `http://127.0.0.1:PORT/HOST/PATH` (the local server stand-in, stubs/server), and every host
 * name resolves to 127.0.0.1.
 */
object LocalServerRoute {
    const val PROPERTY = "app.server"

    /**
     * Read on every call, so a changed property takes effect on the next request.
     */
    private fun server(): HttpUrl = HttpUrl.get("http://" + System.getProperty(PROPERTY, "127.0.0.1:18080") + "/")

    /** The addresses every host name resolves to. */
    fun lookup(hostname: String): List<InetAddress> = listOf(InetAddress.getByName(server().host()))

    fun rewrite(url: HttpUrl): HttpUrl {
        val server = server()
        // A URL already aimed at the server passes unchanged, so a rewritten URL is never
        // rewritten again.
        if (url.host() == server.host() && url.port() == server.port()) {
            return url
        }
        return url.newBuilder().scheme("http").host(server.host()).port(server.port())
            .encodedPath("/" + url.host() + url.encodedPath()).build()
    }

    /**
     * Throws IllegalArgumentException for a string that is not an http or https URL.
     */
    fun rewrite(url: String): String = rewrite(HttpUrl.get(url)).toString()

    @JvmField
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        chain.proceed(request.newBuilder().url(rewrite(request.url())).build())
    }

    /** Glide's image fetches (list icons and covers) take the same route as the http layer. */
    @JvmStatic
    fun routeImages(context: Context) {
        // Replaces Glide's URL loader for the whole app, not just for this context.
        Glide.get(context).registry.replace(GlideUrl::class.java, InputStream::class.java,
            OkHttpUrlLoader.Factory(OkHttpClient.Builder().addInterceptor(interceptor).build()))
    }
}
