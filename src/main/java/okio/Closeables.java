/*
 * Gathers static helpers that build a message and throw, plus one class that answers several
 * unrelated callback interfaces. moduleId, fixed at construction, chooses which branch runs in
 * handle, evaluate and fromBundle, while apply, onSchedule, onCompleted and processRegistrar
 * ignore it. None of the throw helpers returns normally, so callers can rely on control ending at
 * the call.
 */
package okio;

import android.os.Bundle;
import android.util.Log;

import com.bykv.vk.openvk.preload.geckox.errors.PackageException;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.facebook.internal.FeatureManager;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.DependencyException;
import com.google.firebase.inject.Provider;

import app.sessions.SessionEvent;
import app.sessions.SessionsDependencies;
import app.sessions.SessionsModule;

import scheduling.SchedulerCallback;

import io.oblatec.internal.bundle.BundleableItem;
import io.oblatec.internal.frames.RangeCheck;
import io.oblatec.internal.decoding.BundleReader;
import io.oblatec.internal.decoding.BundleParser;
import io.oblatec.internal.decoding.BundleDecoders;
import io.oblatec.internal.callbacks.BundleCallbacks;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;

import kotlin.text.Charsets;

import registry.ComponentCallback;
import registry.RegistrarCallback;

import providers.ProviderHandler;

import encoders.SessionEventEncoder;

public final class Closeables implements ComponentCallback, ProviderHandler, SchedulerCallback, RegistrarCallback, BundleCallbacks.BundleCallback, FeatureManager.Callback, Id3Decoder.FramePredicate, BundleableItem.BundleableListener {
    /**
     * Set once by a constructor; the SessionsModule constructor ignores its argument and always
     * stores 17.
     */
    public final int moduleId;

    public Closeables(SessionsModule sessionsModule) {
        this.moduleId = 17;
    }

    public Closeables(int i) {
        this.moduleId = i;
    }

    private final void internalBlock(Provider provider) {
    }

    public static void throwEmpty() {
        throw new IllegalArgumentException();
    }

    public static void throwIllegalArgument(int i, String arg) {
        // The int is appended as a character, so (65, "code ") gives "code A".
        throw new IllegalArgumentException(new StringBuilder(arg).append((char) i).toString());
    }

    public static void throwIllegalArgumentBuilder(int i, StringBuilder arg) {
        // Unlike the previous helper, the int is appended as decimal digits: (65, builder "code ")
        // gives "code 65". The caller's builder is changed in place.
        throw new IllegalArgumentException((arg.append(i)).toString());
    }

    public static void throwIllegalArgumentObject(Object arg) {
        // A null argument throws NullPointerException from toString instead.
        throw new IllegalArgumentException(arg.toString());
    }

    public static void throwIOException(Object arg1, Object arg2) throws IOException {
        // String concatenation turns a null argument into the text null rather than failing.
        throw new IOException("" + arg1 + arg2);
    }

    public static void throwIllegalArgumentConcat(Object arg1, String arg2) {
        // The second argument comes first: (7, "count ") gives "count 7". throwIOExceptionConcat
        // and throwIllegalStateConcat use the same order.
        String arg = new StringBuilder(arg2).append(arg1).toString();
        throw new IllegalArgumentException(arg);
    }

    public static void throwIOExceptionSneaky(String arg) {
        try {
            throw new IOException(arg);
        } catch (Throwable e) {
            // Passing the exception through rethrow lets this checked IOException escape although
            // the method declares no throws clause, unlike throwIOException.
            throw rethrow(e);
        }
    }

    public static void throwWrapped(String arg1, Object arg2, long arg3, Object arg4, Throwable arg5) {
        // For example ("load ", "x", 7, "timeout", cause) gives "load x, pkg id:7, caused
        // by:timeout", and arg5 becomes the exception's cause.
        String arg6 = new StringBuilder(arg1).append(arg2).append((Object) ", pkg id:").append(arg3).append((Object) ", caused by:").append(arg4).toString();
        throw new PackageException(arg6, arg5);

    }

    public static void throwDependency(String arg1, Object arg2, Object arg3) {
        throw new DependencyException(new StringBuilder(arg1).append(arg2).append(arg3).toString());
    }

    public static void throwIllegalArgumentConcat3(String arg1, Object arg2, Object arg3, Object arg4) {
        String arg5 = new StringBuilder(arg1).append(arg2).append(arg3).append(arg4).toString();
        throw new IllegalArgumentException(arg5.toString());
    }

    public static void throwIllegalArgumentChars(StringBuilder arg1, int i, int j) {
        arg1.append(i);
        // Appends i as digits and j as a char, so builder "n=" with 3 and 41 gives "n=3)". The
        // caller's builder is changed in place.
        arg1.append((char) j);
        throw new IllegalArgumentException(arg1.toString());
    }

    public static void throwIllegalStateBuilder(StringBuilder arg1, Object arg2, Object arg3) {
        arg1.append(arg2);
        arg1.append(arg3);
        throw new IllegalStateException(arg1.toString());
    }

    public static void throwIOExceptionConcat(Object arg1, String arg2) throws IOException {
        String arg = new StringBuilder(arg2).append(arg1).toString();
        throw new IOException(arg);
    }

    public static void throwEOFException(String arg) {
        // Follows the same rethrow route as throwIOExceptionSneaky, so EOFException escapes
        // undeclared.
        try {
            throw new EOFException(arg);
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    public static void throwIOExceptionConcat3(String arg1, Object arg2, Object arg3, Object arg4) throws IOException {
        String arg5 = new StringBuilder(arg1).append(arg2).append(arg3).append(arg4).toString();
        throw new IOException(arg5);
    }

    public static void throwIllegalStateConcat(Object arg1, String arg2) {
        String arg3 = new StringBuilder(arg2).append(arg1).toString();
        throw new IllegalStateException(arg3);
    }

    public static void throwIllegalState(String arg) {
        throw new IllegalStateException(arg);
    }

    @Override
    public void handle(Provider arg) {
        // Id 15 returns without touching the provider. Any other id fetches the provider's value,
        // which throws NullPointerException if it is null, and then always throws
        // ClassCastException.
        switch (this.moduleId) {
            case 15:
                return;
            default:
                arg.get().getClass();
                throw new ClassCastException();
        }
    }


    @Override
    public Object apply(Object arg) {
        // A non-SessionEvent argument fails here with ClassCastException.
        SessionEvent svc = (SessionEvent) arg;
        int i = SessionsModule.MODULE_ID;
        // Encodes with the encoder held by SessionsDependencies, logs the event type at debug
        // level, and returns the text as UTF-8 bytes.
        String encoded = ((SessionEventEncoder) SessionsDependencies.INSTANCE.getSESSION_EVENT_ENCODER$com_google_firebase_firebase_sessions()).encode(svc);
        Log.d("FirebaseSessions", "Session Event Type: " + svc.getEventType().name());
        byte[] bytes = encoded.getBytes(Charsets.UTF_8);
        return bytes;
    }

    @Override
    public boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        // Id 18 checks frames with RangeCheck, and every other id uses Id3Decoder's check.
        switch (this.moduleId) {
            case 18:
                return RangeCheck.acceptsFrame(i, i2, i3, i4, i5);
            default:
                return Id3Decoder.acceptsFrame(i, i2, i3, i4, i5);
        }
    }

    @Override
    public void onSchedule(Exception arg) {
    }

    @Override
    public void onCompleted(boolean z) {
        ActivityLifecycleTracker.handleFeatureCheck(z);
    }

    @Override
    public BundleableItem fromBundle(Bundle arg) {
        // Ids 24 to 27 pick a specific decoder. Any other id, the SessionsModule default of 17
        // included, falls back to BundleReader.
        switch (this.moduleId) {
            case 24:
                return BundleDecoders.Primary.fromBundle(arg);
            case 25:
                return BundleDecoders.Secondary.fromBundle(arg);
            case 26:
                return BundleParser.fromBundle(arg);
            case 27:
                return BundleParser.BundleParserNested.fromBundle(arg);
            default:
                return BundleReader.fromBundle(arg);
        }
    }

    @Override
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();

    }

    // Throws a checked exception without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the original throwable
        // propagates. The RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
