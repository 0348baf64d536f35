/*
 * Keeps an ordered list of string payloads, each flagged either for an activity launch or for a
 * plain send, and drains it on a timer that hands one entry per second to a QueueProcessor.
 * Entries can be added before or during draining. When the timer finishes, the whole list is
 * cleared, so any entry not yet reached is dropped.
 */
package in.mellavo.common.flutter;

import android.os.CountDownTimer;
import android.util.Log;

import java.util.ArrayList;

public class FlutterChannelCriticalQueue {

    public static class CriticalInfo {
        public String params;
        public boolean isActivity;

        CriticalInfo(String params, Boolean isActivity) {
            this.params = params;
            this.isActivity = isActivity;
        }
    }
    /**
     * Created on the first add; processQueue does nothing while it is null or empty.
     */
    private ArrayList<CriticalInfo> criticalQueue = null;

    public interface QueueProcessor {
        void process(CriticalInfo criticalInfo);
    }

    public void addToQueue(String params, boolean isActivity, boolean prepend) {
        CriticalInfo criticalInfo = new CriticalInfo(params, isActivity);
        if (criticalQueue == null) {
            criticalQueue = new ArrayList<>();
        }
        if (prepend) {
            // Index 0 puts the entry ahead of all queued ones, so it is handed out first.
            criticalQueue.add(0, criticalInfo);
        } else {
            criticalQueue.add(criticalInfo);
        }
    }

    public void processQueue(QueueProcessor processor) {
        if (criticalQueue != null && criticalQueue.size() > 0) {
            // one entry per second, skipping the first tick, with a few seconds of slack
            CountDownTimer countDownTimer = new CountDownTimer((criticalQueue.size() + 5) * 1000L, 1000L) {

                private boolean isFirstTickProcessed = false;
                // Indexes the live list, so entries appended during the run are picked up if
                // reached. Example: three entries give an 8000 ms timer; the first tick is skipped
                // and the next three ticks hand out the entries in order.
                private int indexToProcess = 0;
                private void action() {
                    try {
                        if (indexToProcess < criticalQueue.size()) {
                            CriticalInfo criticalInfo = criticalQueue.get(indexToProcess);
                            if (criticalInfo != null) {
                                Log.i("FlutterBridge", "Processing Critical Queue params=" + criticalInfo.params);
                                processor.process(criticalInfo);
                            }
                            indexToProcess++;
                        }
                    } catch (Exception e) {
                        // After cancel the timer stops and onFinish does not run, so the list is
                        // not cleared.
                        this.cancel();
                    }
                }
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isFirstTickProcessed) {
                        action();
                    }
                    isFirstTickProcessed = true;
                }

                @Override
                public void onFinish() {
                    action();
                    criticalQueue.clear();
                }
            };
            countDownTimer.start();
        }
    }

}
