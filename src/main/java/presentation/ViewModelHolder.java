/*
 * Gives read and write access to a view model's string id.
 */
package presentation;

import org.jetbrains.annotations.NotNull;

public interface ViewModelHolder {
   @NotNull
   String getViewModelId();

   void setViewModelId(@NotNull String viewModelId);
}
