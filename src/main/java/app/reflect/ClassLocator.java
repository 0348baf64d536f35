/*
 * Yes/no check of whether a class name can be found.
 */
package app.reflect;

import org.jetbrains.annotations.NotNull;

public interface ClassLocator {

    boolean locate(@NotNull String className);

}
