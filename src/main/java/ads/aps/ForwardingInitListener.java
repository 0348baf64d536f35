/*
 * Turns a task runner's completion into an InitializationStatus for a wrapped listener. It also
 * relays status notifications after switching testing mode off.
 */
package ads.aps;

import android.content.Context;

import com.amazon.device.ads.AdRegistration;

import initstatus.InitializationConfig;
import initstatus.InitializationStatus;
import listeners.InitializationListener;

public final class ForwardingInitListener
        implements app.taskrunner.ExecutionCallback, InitializationListener {

  /**
   * May be null. onExecutionCompleted checks for that, but onInitializationCompleted does not.
   */
  public final InitializationListener delegate;

  public ForwardingInitListener(InitializationListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onExecutionCompleted(app.taskrunner.ExecutionResult executionResult, Object obj) {
    AdRegistration registration = (AdRegistration) obj;
    Context appContext = ApsSettings.context;
    InitializationListener listener = this.delegate;
    if (listener != null) {
      listener.onInitializationCompleted(new InitializationStatus(executionResult));
    }
  }

  @Override
  public void onInitializationCompleted(InitializationStatus status) {
    // Testing mode is turned off before the delegate is called, even if that call then fails.
    ApsSettings.setTestingMode(false);
    this.delegate.onInitializationCompleted(status);
  }

  public ForwardingInitListener(InitializationConfig config, InitializationListener delegate) {
    this.delegate = delegate;
  }
}
