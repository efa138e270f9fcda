package com.brabevel.yesdk.business;

import com.brabevel.yesdk.comm.Constants;

/**
 * One ad slot's settings, made by {@link Builder}. The time-out never goes below
 * {@link Constants#minTimeOut} ms.
 */
public class AdPlacement {
    private String adID = "";
    private int adTimeOut = Constants.minTimeOut;
    /** 1: the whole splash is clickable; 2: only its jump (or shake) button. */
    private int setSplashClickType = 1;
    private boolean openShake;
    private boolean isCarousel;
    private float width;
    private float height;
    private boolean vertical = true;
    private int orientation;

    public String getAdID() {
        return adID;
    }

    public int getAdTimeOut() {
        return adTimeOut;
    }

    public int getSetSplashClickType() {
        return setSplashClickType;
    }

    public boolean getOpenShake() {
        return openShake;
    }

    public boolean isCarousel() {
        return isCarousel;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean getVertical() {
        return vertical;
    }

    public int getOrientation() {
        return orientation;
    }

    public static class Builder {
        private final AdPlacement placement = new AdPlacement();

        public Builder setAdId(String adId) {
            placement.adID = adId;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            placement.adTimeOut = Math.max(timeOut, Constants.minTimeOut);
            return this;
        }

        public Builder setSplashClickType(int type) {
            placement.setSplashClickType = type;
            return this;
        }

        public Builder openShake(boolean open) {
            placement.openShake = open;
            return this;
        }

        public AdPlacement build() {
            return placement;
        }
    }
}
