/*
 * Reports whether Class.forName succeeds for a class name, and returns false when it throws an
 * Exception.
 */
package app.reflect;

import org.jetbrains.annotations.NotNull;

public final class ClassLoaderLocator implements ClassLocator {

    @Override
    public boolean locate(@NotNull String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
