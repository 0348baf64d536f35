package app.install

/** A part of the Ignite client that talks to the host through an action handler. */
interface Connection
