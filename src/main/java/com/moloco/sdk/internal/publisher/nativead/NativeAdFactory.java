/*
 * Creates native ads for mediation in three variants, each pairing one requirements set from
 * NativeAdAssetFactory with an AdFormatType. Every create method builds a NativeAdImpl from the
 * caller's services plus a fresh AdTimingTracker. That tracker's format comes from getFormatType
 * on the same requirements, and its timeout is NativeAdImpl's default. FORMAT_BY_REQUIREMENTS is
 * the table behind getFormatType, so a requirements getter left out of it silently yields the
 * medium-image format.
 */
package com.moloco.sdk.internal.publisher.nativead;

import android.content.Context;

import com.moloco.sdk.internal.NativeAdListener;
import com.moloco.sdk.internal.publisher.AdTimingTracker;
import com.moloco.sdk.internal.services.AdServices;
import com.moloco.sdk.internal.services.ServiceSession;
import com.moloco.sdk.publisher.AdFormatType;
import com.moloco.sdk.publisher.NativeAdForMediation;
import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderConfig;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderHost;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreServices;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport2;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class NativeAdFactory {
   /**
    * Maps banner requirements to small image, native requirements to medium image, and video
    * requirements to medium video. Lookup uses the keys' equals and hashCode, and if two getters
    * returned equal keys, the later pair would overwrite the earlier one.
    */
   @NotNull
   public static final Map<NativeAdOrtbRequestRequirements.Requirements, AdFormatType> FORMAT_BY_REQUIREMENTS = MapsKt.mapOf(TuplesKt.to(NativeAdAssetFactory.getBannerRequirements(), AdFormatType.NATIVE_SMALL_IMAGE), TuplesKt.to(NativeAdAssetFactory.getNativeRequirements(), AdFormatType.NATIVE_MEDIUM_IMAGE), TuplesKt.to(NativeAdAssetFactory.getVideoRequirements(), AdFormatType.NATIVE_MEDIUM_VIDEO));

   /**
    * Native requirements go both to the ad and to getFormatType, so the tracker is tagged
    * NATIVE_MEDIUM_IMAGE.
    */
   @NotNull
   public static final NativeAdForMediation createMediumImageAd(@NotNull Context context, @NotNull AdServices adServices, @NotNull CoreServices coreServices, @NotNull ServiceSession serviceSession, @NotNull String adUnitId, @NotNull AdRenderConfig adRenderConfig, @NotNull AdRenderHost niAdRenderHost, @NotNull PersistentTransport2 persistentTransport, @NotNull NativeAdListener callback) {
      return new NativeAdImpl(context, adServices, coreServices, serviceSession, adUnitId, adRenderConfig, niAdRenderHost, persistentTransport, NativeAdAssetFactory.getNativeRequirements(), new AdTimingTracker(getFormatType(NativeAdAssetFactory.getNativeRequirements()), NativeAdImpl.Companion.getDefaultTimeout(), null), callback);
   }

   /**
    * Video requirements resolve through the table to NATIVE_MEDIUM_VIDEO for the tracker.
    */
   @NotNull
   public static final NativeAdForMediation createMediumVideoAd(@NotNull Context context, @NotNull AdServices adServices, @NotNull CoreServices coreServices, @NotNull ServiceSession serviceSession, @NotNull String adUnitId, @NotNull AdRenderConfig adRenderConfig, @NotNull AdRenderHost niAdRenderHost, @NotNull PersistentTransport2 persistentTransport, @NotNull NativeAdListener callback) {
      return new NativeAdImpl(context, adServices, coreServices, serviceSession, adUnitId, adRenderConfig, niAdRenderHost, persistentTransport, NativeAdAssetFactory.getVideoRequirements(), new AdTimingTracker(getFormatType(NativeAdAssetFactory.getVideoRequirements()), NativeAdImpl.Companion.getDefaultTimeout(), null), callback);
   }

   /**
    * The small variant uses the banner requirements, which the table maps to NATIVE_SMALL_IMAGE.
    */
   @NotNull
   public static final NativeAdForMediation createSmallImageAd(@NotNull Context context, @NotNull AdServices adServices, @NotNull CoreServices coreServices, @NotNull ServiceSession serviceSession, @NotNull String adUnitId, @NotNull AdRenderConfig adRenderConfig, @NotNull AdRenderHost niAdRenderHost, @NotNull PersistentTransport2 persistentTransport, @NotNull NativeAdListener callback) {
      return new NativeAdImpl(context, adServices, coreServices, serviceSession, adUnitId, adRenderConfig, niAdRenderHost, persistentTransport, NativeAdAssetFactory.getBannerRequirements(), new AdTimingTracker(getFormatType(NativeAdAssetFactory.getBannerRequirements()), NativeAdImpl.Companion.getDefaultTimeout(), null), callback);
   }

   /**
    * Any requirements absent from the table fall back to NATIVE_MEDIUM_IMAGE, so the result is
    * never null. For example, a freshly built requirements object that equals none of the three
    * keys still yields medium image.
    */
   @NotNull
   public static final AdFormatType getFormatType(@NotNull NativeAdOrtbRequestRequirements.Requirements reqs) {
      AdFormatType formatType = FORMAT_BY_REQUIREMENTS.get(reqs);
      return formatType != null ? formatType : AdFormatType.NATIVE_MEDIUM_IMAGE;
   }
}
