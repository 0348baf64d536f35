/*
 * Connects the toast method channel to the Flutter engine. Attaching creates the channel on the
 * engine's messenger and installs a ToastMethodCallHandler built with the application context.
 * Detaching removes the handler and drops the channel, so calls are no longer delivered.
 */
package toast;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.jetbrains.annotations.NotNull;

public final class FluttertoastPlugin implements FlutterPlugin {
   public MethodChannel channel;

   @Override
   public void onAttachedToEngine(@NotNull FlutterPluginBinding flutterPluginBinding) {
      BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
      Context applicationContext = flutterPluginBinding.getApplicationContext();
      MethodChannel methodChannel = new MethodChannel(binaryMessenger, "ExampleAuthor/fluttertoast");
      this.channel = methodChannel;
      ToastMethodCallHandler handler = new ToastMethodCallHandler(applicationContext);
      methodChannel = this.channel;
      if (methodChannel != null) {
         methodChannel.setMethodCallHandler(handler);
      }

   }

   @Override
   public void onDetachedFromEngine(@NotNull FlutterPluginBinding binding) {
      MethodChannel methodChannel = this.channel;
      if (methodChannel != null) {
         // The null handler unregisters the channel from the messenger before the channel
         // reference is dropped.
         methodChannel.setMethodCallHandler(null);
      }

      this.channel = null;
   }
}
