/*
 * Implements one Function1 whose behavior is chosen by the integer variant fixed at construction,
 * so a single class serves as many small callbacks. Variants 0 and 1 read the first column of a
 * cursor row as a non-null Double or Long. Variants 2 and 3 ask a refresh callback to refresh the
 * SessionLevelData table, and variant 4 wraps a duration in MaxSessionDurationPerDay. The rest
 * cast the argument to an Exception or a Pair, hand it to a static handler and return its result.
 */
package analytics2;

import in.mellavo.admon.AdmonMediation;
import in.mellavo.admon.audio.evtaVio.AndroidEvtaVioMediation;
import in.mellavo.admon.feature.FeatureController;
import in.mellavo.admon.feature.adsOnInactivity.AdsOnInactivity;
import in.mellavo.admon.feature.backToBackAds.BackToBackAds;
import in.mellavo.admon.feature.doubleBanners.DoubleBanners;
import in.mellavo.admon.feature.forceClose.ForceClose;

import app.cash.sqldelight.db.SqlCursor;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ErrorMapperDispatcher implements Function1 {
  /**
   * Set once in the constructor and never changed, it decides which branch of invoke runs.
   */
  public final int variant;

  public ErrorMapperDispatcher(int variant) {
    this.variant = variant;
  }

  @Override
  @NotNull
  public Object invoke(@Nullable Object arg1) {
    // Each branch casts the argument to the type it expects, so passing the wrong kind of object
    // throws ClassCastException.
    switch (variant) {
      // checkNotNull throws when the row or its first column is null, so cases 0 and 1 suit
      // single-column results that are never NULL.
      case 0: {
        SqlCursor row = (SqlCursor) arg1;
        Intrinsics.checkNotNull(row);
        Double value = row.getDouble(0);
        Intrinsics.checkNotNull(value);
        return value;
      }
      case 1: {
        SqlCursor row = (SqlCursor) arg1;
        Intrinsics.checkNotNull(row);
        Long value = row.getLong(0);
        Intrinsics.checkNotNull(value);
        return value;
      }
      // Cases 2 and 3 do the same thing: they call the callback with the table name and return
      // Unit, which fits a notifyQueries table provider.
      case 2: {
        Function1 refreshQuery = (Function1) arg1;
        Intrinsics.checkNotNullParameter(refreshQuery, "refreshQuery");
        refreshQuery.invoke("SessionLevelData");
        return Unit.INSTANCE;
      }
      case 3: {
        Function1 refreshQuery = (Function1) arg1;
        Intrinsics.checkNotNullParameter(refreshQuery, "refreshQuery");
        refreshQuery.invoke("SessionLevelData");
        return Unit.INSTANCE;
      }
      case 4: {
        Long maxSessionDurationInMillis = (Long) arg1;
        return new MaxSessionDurationPerDay(maxSessionDurationInMillis);
      }
      // Cases 5 to 18 and from 26 on cast the argument to Exception and return whatever the named
      // static handler returns.
      case 5: {
        Exception error = (Exception) arg1;
        return AdmonMediation.handlePauseFailure(error);
      }
      case 6: {
        Exception error = (Exception) arg1;
        return AdmonMediation.handleResumeFailure(error);
      }
      case 7: {
        Exception error = (Exception) arg1;
        return AndroidEvtaVioMediation.handlePollingError(error);
      }
      case 8: {
        Exception error = (Exception) arg1;
        return FeatureController.logAdRequestError(error);
      }
      case 9: {
        Exception error = (Exception) arg1;
        return FeatureController.logSaveDataError(error);
      }
      case 10: {
        Exception error = (Exception) arg1;
        return FeatureController.logAdClickedError(error);
      }
      case 11: {
        Exception error = (Exception) arg1;
        return FeatureController.logPuzzleClearError(error);
      }
      case 12: {
        Exception error = (Exception) arg1;
        return FeatureController.logAudioImpressionError(error);
      }
      case 13: {
        Exception error = (Exception) arg1;
        return FeatureController.logAdLoadedError(error);
      }
      case 14: {
        Exception error = (Exception) arg1;
        return FeatureController.logPurchaseError(error);
      }
      case 15: {
        Exception error = (Exception) arg1;
        return FeatureController.logAdHiddenError(error);
      }
      case 16: {
        Exception error = (Exception) arg1;
        return FeatureController.logAdLoadFailedError(error);
      }
      case 17: {
        Exception error = (Exception) arg1;
        return AdsOnInactivity.onScheduleAdOnInactivityFailed(error);
      }
      case 18: {
        Exception error = (Exception) arg1;
        return AdsOnInactivity.onCheckAndShowAdFailed(error);
      }
      // Cases 19 to 25 receive a Pair and return what the handler derives from it.
      case 19: {
        Pair pair = (Pair) arg1;
        return BackToBackAds.pairFirstName(pair);
      }
      case 20: {
        Pair pair = (Pair) arg1;
        return BackToBackAds.pairSecondValue(pair);
      }
      case 21: {
        Pair pair = (Pair) arg1;
        return BackToBackAds.pairFirstText(pair);
      }
      case 22: {
        Pair pair = (Pair) arg1;
        return BackToBackAds.pairSecondCpmText(pair);
      }
      case 23: {
        Pair pair = (Pair) arg1;
        return BackToBackAds.pairFirstLabel(pair);
      }
      case 24: {
        Pair pair = (Pair) arg1;
        return BackToBackAds.pairSecondCpm(pair);
      }
      case 25: {
        Pair pair = (Pair) arg1;
        return BackToBackAds.pairKeyAndValue(pair);
      }
      case 26: {
        Exception error = (Exception) arg1;
        return DoubleBanners.logAdLoadFailedScheduleError(error);
      }
      case 27: {
        Exception error = (Exception) arg1;
        return DoubleBanners.logReloadCallError(error);
      }
      case 28: {
        Exception error = (Exception) arg1;
        return DoubleBanners.logRefreshCallError(error);
      }
      // Every variant not listed, including negative values and values above 28, ends here and
      // treats the argument as an Exception.
      default: {
        Exception error = (Exception) arg1;
        return ForceClose.logGrantScheduleFailure(error);
      }
    }
  }
}
