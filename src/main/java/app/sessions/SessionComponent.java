/*
 * Declares getters for the session objects, settings and shared repository this component
 * supplies; every getter is declared @NotNull.
 */
package app.sessions;

import org.jetbrains.annotations.NotNull;

public interface SessionComponent {
    @NotNull
    FirebaseSessions getFirebaseSessions();

    @NotNull
    ConfigLoader getSessionFirelogPublisher();

    @NotNull
    SessionGenerator getSessionGenerator();

    @NotNull
    settings.RemoteServiceApi getSessionsSettings();

    @NotNull
    SharedSessionRepository getSharedSessionRepository();
}
