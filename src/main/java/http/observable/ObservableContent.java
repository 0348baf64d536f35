/*
 * Wraps an outgoing body so its bytes can be watched as they are read, while every metadata query
 * and property write goes straight to the wrapped delegate. The constructor turns each kind of
 * delegate into one ByteReadChannel and keeps it. readFrom then passes that channel, the call
 * context, the content length and the listener to ContentObservers.observable and returns the
 * result.
 */
package http.observable;

import http.ContentType;
import http.Headers;
import http.HttpStatusCode;

import com.tapjoy.internal.TapjoyLogger;

import content.OutgoingContent;

import coroutines.SharedScope;

import io.ktor.client.call.UnsupportedContentTypeException;
import io.ktor.utils.io.ByteChannelCtorKt;
import io.ktor.utils.io.ByteReadChannel;
import io.ktor.utils.io.CoroutinesKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

import attributes.AttributeKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import progress.ContentObservers;

public final class ObservableContent extends OutgoingContent.ReadableContent {
    public final ByteReadChannel channel;
    public final CoroutineContext callContext;
    /**
     * A suspending callback taking two Long values, which is only handed on to
     * ContentObservers.observable.
     */
    public final Function3 progressListener;
    public final OutgoingContent delegate;

    public ObservableContent(@NotNull OutgoingContent delegate, @NotNull CoroutineContext callContext,
            @NotNull Function3<? super Long, ? super Long, ? super Continuation<? super Unit>, ? extends Object> listener) {
        super();
        ByteReadChannel byteReadChannel;
        this.delegate = delegate;
        this.callContext = callContext;
        this.progressListener = listener;
        if (delegate instanceof OutgoingContent.ByteArrayContent) {
            byteReadChannel = ByteChannelCtorKt.ByteReadChannel(((OutgoingContent.ByteArrayContent) delegate).bytes());
        } else if (delegate instanceof OutgoingContent.UnsupportedContent) {
            // Unsupported content has no bytes to read, so construction fails here rather than at
            // read time.
            throw new UnsupportedContentTypeException(this.delegate);
        } else if (delegate instanceof OutgoingContent.EmptyContent) {
            byteReadChannel = ByteReadChannel.Companion.getEmpty();
        } else if (delegate instanceof OutgoingContent.ReadableContent) {
            byteReadChannel = ((OutgoingContent.ReadableContent) delegate).readFrom();
        } else if (delegate instanceof OutgoingContent.WriterContent) {
            ContentWriteCoroutine contentWriteCoroutine = new ContentWriteCoroutine(this, null);
            // For writer content the writer coroutine starts now, at construction, in the shared
            // scope with the call context. The true flag asks the channel to flush after each
            // write.
            byteReadChannel = CoroutinesKt.writer(SharedScope.INSTANCE, callContext, true, contentWriteCoroutine).getChannel();
        } else {
            TapjoyLogger.noBranchMatched();
            // Throwing null raises NullPointerException once the logger call returns.
            throw null;
        }
        this.channel = byteReadChannel;
    }


    @Override
    @Nullable
    public Long getContentLength() {
        return this.delegate.getContentLength();
    }

    @Override
    @Nullable
    public ContentType getContentType() {
        return this.delegate.getContentType();
    }

    @Override
    @NotNull
    public Headers getHeaders() {
        return this.delegate.getHeaders();
    }

    @Override
    @Nullable
    public <T> T getProperty(@NotNull AttributeKey<T> key) {
        return (T) this.delegate.getProperty(key);
    }

    @Override
    @Nullable
    public HttpStatusCode getStatus() {
        return this.delegate.getStatus();
    }

    @Override
    @NotNull
    public ByteReadChannel readFrom() {
        // Every call wraps the same channel made in the constructor, so the body bytes can be
        // consumed only once in total. A null length is passed on as is.
        return ContentObservers.observable(this.channel, this.callContext, this.getContentLength(), this.progressListener);
    }

    @Override
    public <T> void setProperty(@NotNull AttributeKey<T> key, @Nullable T value) {
        this.delegate.setProperty(key, value);
    }

}
