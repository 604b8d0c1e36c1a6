// Stand-in for Glide (an AAR no registry here serves): reads the image at a URL on a worker
// thread and sets it on the ImageView from the main thread.
package com.bumptech.glide

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import java.net.URL
import kotlin.concurrent.thread

class Glide private constructor() {
    class RequestManager internal constructor(val context: Context) {
        fun load(url: String) = RequestBuilder(url)
    }

    class RequestBuilder internal constructor(private val url: String) {
        /**
         * Each call starts a new thread, with no cache, no resizing and no cancelling of an
         * earlier load into the same view, all of which Glide does.
         */
        fun into(view: ImageView) {
            thread {
                try {
                    val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                    Handler(Looper.getMainLooper()).post { view.setImageBitmap(bitmap) }
                } catch (e: Exception) {
                    Log.e("Glide", "load $url failed", e)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = RequestManager(context)
    }
}
