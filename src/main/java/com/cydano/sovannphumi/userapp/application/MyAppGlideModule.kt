/*
 * Marks an AppGlideModule subclass with @GlideModule so that Glide's annotation processor
 * generates the app's Glide API from it.
 */
package com.cydano.sovannphumi.userapp.application

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
