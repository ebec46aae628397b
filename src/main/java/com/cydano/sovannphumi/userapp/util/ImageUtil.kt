/*
 * Loads images into ImageViews with Glide, caching on disk with DiskCacheStrategy.ALL and showing
 * a loading or profile placeholder while each request runs. The first overload also drives a
 * progress bar and sets an error image. The other two skip loading entirely for missing input,
 * leaving whatever the view already shows. One shared instance is kept in the companion.
 */
package com.cydano.sovannphumi.userapp.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.application.GlideApp

class ImageUtil {
    fun downloadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        progressBar: ProgressBar,
        errorImage: Int
    ) {
        // The bar is shown before the request starts and hidden in both listener callbacks, so it
        // goes away whether the load succeeds or fails.
        progressBar.visibility = View.VISIBLE
        GlideApp.with(context).load(url).placeholder(R.drawable.image_loading).error(errorImage)
            .diskCacheStrategy(
                DiskCacheStrategy.ALL
            ).listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBar.visibility = View.GONE
                    // Returning false lets Glide continue its normal handling, so the error
                    // drawable is still set on the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBar.visibility = View.GONE
                    // As in onLoadFailed, false leaves it to Glide to put the loaded image into
                    // the view.
                    return false
                }
            }).into(imageView)
    }

    fun downloadImage(context: Context, uri: Any?, setToImage: ImageView) {
        // Null and the string "null" skip the request, so the view keeps its current image and
        // gets no placeholder.
        if (uri != null && uri != "null") {
            GlideApp.with(context).load(uri).placeholder(R.drawable.image_loading)
                .diskCacheStrategy(
                    DiskCacheStrategy.ALL
                ).into(setToImage)
        }
    }

    fun downloadImageProfile(activity: Activity, imageUrl: String?, setToImage: ImageView) {
        // Null and empty URLs skip loading, so the view keeps its previous image rather than
        // showing the profile placeholder.
        if ((imageUrl ?: "").isNotEmpty()) {
            GlideApp.with(activity).load(imageUrl)
                .placeholder(R.drawable.ic_profile_placeholder).diskCacheStrategy(
                    DiskCacheStrategy.ALL
                ).into(setToImage)
        }
    }

    companion object {
        val instance = ImageUtil()
    }
}
