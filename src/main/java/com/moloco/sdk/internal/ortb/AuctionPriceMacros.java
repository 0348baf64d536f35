/*
 * Builds a new bid response in which each literal ${AUCTION_PRICE} macro in every bid's ad markup
 * and notice URL is replaced by that bid's own price. applyAuctionPrice walks seat bids, then
 * bids, in order and rebuilds both levels with new objects. replaceAuctionPrice does the text
 * substitution.
 */
package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.ortb.model.Bid2;
import com.moloco.sdk.internal.ortb.model.BidExtension;
import com.moloco.sdk.internal.ortb.model.BidResponse2;
import com.moloco.sdk.internal.ortb.model.SeatBid;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AuctionPriceMacros {
   @NotNull
   public static final Regex AUCTION_PRICE_PATTERN = new Regex("\\$\\{AUCTION_PRICE\\}");

   @NotNull
   public static final BidResponse2 applyAuctionPrice(@NotNull BidResponse2 bidResponse) {
      Iterable seatBids = bidResponse.seatBids();
      ArrayList<SeatBid> updatedSeatBids = new ArrayList<>(CollectionsKt.i(seatBids));

      for (SeatBid seatBid : (Iterable<SeatBid>) seatBids) {
         Iterable bids = seatBid.bids();
         ArrayList<Bid2> updatedBids = new ArrayList<>(CollectionsKt.i(bids));

         for (Bid2 bid : (Iterable<Bid2>) bids) {
            Float price = bid.price();
            String adMarkup = replaceAuctionPrice(bid.adMarkup(), price);
            String nurl = bid.nurl();
            // A bid without a notice URL keeps a null one instead of gaining an empty string.
            String updatedNurl = nurl != null ? replaceAuctionPrice(nurl, price) : null;
            BidExtension ext = bid.ext();
            updatedBids.add(new Bid2(adMarkup, price, updatedNurl, ext));
         }

         updatedSeatBids.add(new SeatBid(updatedBids));
      }

      return new BidResponse2(updatedSeatBids);
   }

   /**
    * A null price removes the macro; otherwise Float.toString is used, so 1.5f gives "p=1.5" from
    * "p=${AUCTION_PRICE}" and 0.0001f gives "p=1.0E-4".
    */
   @NotNull
   public static final String replaceAuctionPrice(@NotNull String nurl, @Nullable Float price) {
      String priceText;
      if (price != null) {
         priceText = price.toString();
         if (priceText != null) {
            return AUCTION_PRICE_PATTERN.replace(nurl, priceText);
         }
      }

      priceText = "";
      return AUCTION_PRICE_PATTERN.replace(nurl, priceText);
   }
}
