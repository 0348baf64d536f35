/*
 * Defers an integer callback to UnityAdmonMediation: run passes the mediation and stored int to
 * the audio toaster end relay for selector 0, and to the screen transition hidden relay for any
 * other selector.
 */
package in.mellavo.admon.unity;

public final class UnityAdmonMediationIntTask implements Runnable {
    // Selects which relay method run() calls.
    public final int type;
    public final UnityAdmonMediation mediation;
    /**
     * Passed unchanged as the relay's int argument.
     */
    public final int value;

    public UnityAdmonMediationIntTask(UnityAdmonMediation mediation, int value, int type) {
        this.type = type;
        this.mediation = mediation;
        this.value = value;
    }

    @Override
    public final void run() {
        int type = this.type;
        UnityAdmonMediation mediation = this.mediation;
        int value = this.value;
        switch (type) {
            case 0:
                UnityAdmonMediation.relayAudioAdToasterOnEnd(mediation, value);
                return;
            default:
                UnityAdmonMediation.relayScreenTransitionAdHidden(mediation, value);
                return;
        }
    }
}
