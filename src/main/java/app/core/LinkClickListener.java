/*
 * Callback interface that receives a string through onLinkedClicked when invoked.
 */
package app.core;

public interface LinkClickListener {
    void onLinkedClicked(String str);
}
