// Stand-in for the Unity Ads SDK banner error.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
