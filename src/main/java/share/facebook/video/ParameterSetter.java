/*
 * Contract for writing one key/value pair either into a camera-effect arguments builder or into a
 * JSON object. The value may be null, and both methods may throw JSONException.
 */
package share.facebook.video;

import com.facebook.share.model.CameraEffectArguments;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public interface ParameterSetter {
   void setOnArgumentsBuilder(@NotNull final CameraEffectArguments.Builder builder, @NotNull final String key, @Nullable final Object value) throws JSONException;

   void setOnJSON(@NotNull final JSONObject jsonObject, @NotNull final String key, @Nullable final Object value) throws JSONException;
}
