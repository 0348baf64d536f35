// Stand-in for Prebid Mobile's Bid (the winning bid of a response).
package org.prebid.mobile.rendering.bidding.data.bid;

public class Bid {
    private final double price;
    private final int width;
    private final int height;

    public Bid(double price, int width, int height) {
        this.price = price;
        this.width = width;
        this.height = height;
    }

    public double getPrice() {
        return price;
    }

    public String[] getAdomain() {
        return new String[0];
    }

    /**
     * Always empty here; Prebid's Bid returns the creative id from the bid response.
     */
    public String getCrid() {
        return "";
    }

    public String[] getCat() {
        return new String[0];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getNurl() {
        return null;
    }

    public String getBurl() {
        return null;
    }

    public String getLurl() {
        return null;
    }
}
