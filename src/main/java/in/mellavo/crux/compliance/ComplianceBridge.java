/*
 * Holds one shared CompliancePlugin and exposes it through static methods. initialise registers a
 * new ComplianceCallbacks on the plugin and then calls init with the Crux context. initialiseCMP
 * records that it ran in a public flag. Each show method hands its consent-screen call to the
 * activity's UI thread.
 */
package in.mellavo.crux.compliance;

import co.mellavo.crux_sdk_android.compliance.CompliancePlugin;

import in.mellavo.crux.Crux;

public class ComplianceBridge {
    private static CompliancePlugin compliance = new CompliancePlugin();
    public static boolean isCMPInitialised = false;

    public static CompliancePlugin getCompliance() {
        return compliance;
    }

    public static void getTCStringInCallback() {
        compliance.getTCStringInCallback();
    }

    public static void initialise(String clientId, String testGroup) {
        compliance.initialiseCallbacks(new ComplianceCallbacks());
        compliance.init(Crux.getContext(), clientId, testGroup);
    }

    public static void initialiseCMP() {
        compliance.initialiseCMP(Crux.getContext());
        // This is set once the call returns, and nothing in this class sets it back to false.
        isCMPInitialised =true;
    }

    public static void showCMPFirstLayer() {
        // runOnUiThread runs the task at once when already on the UI thread and otherwise queues
        // it, and Crux.getActivity() is read again inside run.
        Crux.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCompliance().showCMPFirstLayer(Crux.getActivity());
            }
        });
    }

    public static void showCMPIfNeeded() {
        Crux.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCompliance().showCMPIfNeeded(Crux.getActivity());
            }
        });
    }

    public static void showCMPSecondLayer() {
        Crux.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCompliance().showCMPSecondLayer(Crux.getActivity());
            }
        });
    }
}
