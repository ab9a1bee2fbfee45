package com.dorrator.myquicklauncher

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Has Glide's annotation processor generate GlideApp, GlideRequests and GlideRequest here.
 */
@GlideModule
class MyAppGlideModule : AppGlideModule()
