package app.applications;

import auth.AuthConnection;
import ignite.service.ActionHandler;
import app.install.BaseConnection;
import kotlin.Unit;
import logging.Logger2;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Requests the applications list once the connection check passes. The check is
 * told whether {@link #settings} is present and authenticated.
 */
public final class ApplicationsTask extends ApplicationsBaseTask {

    /**
     * Connection whose authentication state is handed to the connection check.
     */
    public final AuthConnection settings;

    public ApplicationsTask(@Nullable ActionHandler handler,
                            @Nullable Logger2 logger,
                            @Nullable AuthConnection settings) {
        super(handler, logger);
        this.settings = settings;
    }

    @Override
    public void execute(@NotNull Params input) {
        // A null settings counts as unauthenticated, so the check is told the request cannot be
        // made.
        boolean canRequest = settings != null && settings.isAuthenticated();
        // When the check fails nothing is dispatched; the literal arguments are passed through
        // unchanged.
        if (!validate(canRequest, input.getExtras(),
                        input.getCallback(), null, "getApplications():"))
            return;

        measure(Unit.INSTANCE, new ApplicationsRequest(this, input));
    }

    public ApplicationsTask(ActionHandler handler, Logger2 logger, AuthConnection settings, int defaults) {
        this(handler, logger, settings);
    }
}
