/*
 * Parses a JSON dialog description with title, message and an optional buttons array, then shows
 * it through the controller's dialog holder. A JSONException is logged and aborts the call.
 * Nothing is shown if the activity is finishing, the message is null, or the button list is absent
 * or empty. Each button's script goes into the holder's buttonScripts map under its name, and the
 * map's keys become the labels passed to the presenter.
 */
package app.draratix.presenter

import app.core.JsonUtils2
import ad.forms.DialogButton
import ad.forms.FormSection
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException
import org.json.JSONObject

internal class ShowDialogLambda(private val activity: BaseViewController, private val json: String) {
    operator fun invoke() {
        DraraTixLog.d("showDialog")
        var title: String?
        var description: String?
        var buttons: ArrayList<DialogButton>?
        var dialog: FormSection
        try {
            val root = JSONObject(json)
            title = JsonUtils2.getString(root, TITLE)
            description = JsonUtils2.getString(root, MESSAGE)
            val buttonsJsonArray = root.optJSONArray(BUTTONS)
            // Stays null when the key is missing or not an array, since optJSONArray returns null
            // in both cases.
            buttons = null
            buttonsJsonArray?.let {
                buttons = arrayListOf()
                // getJSONObject throws JSONException for a non-object element, which the catch
                // below turns into an early return.
                for (i in 0 until buttonsJsonArray.length()) {
                    val buttonObj = buttonsJsonArray.getJSONObject(i)
                    val buttonName = JsonUtils2.getString(buttonObj, NAME)
                    val buttonScript = JsonUtils2.getString(buttonObj, SCRIPT)
                    buttons?.add(DialogButton(buttonName, buttonScript))
                }
            }
            dialog = FormSection(title, description, buttons)
        } catch (e: JSONException) {
            DraraTixLog.e(e.message)
            return
        }

        activity.also { baseViewController ->
            if (baseViewController.activity.isFinishing) {
                return
            }
            baseViewController.dialogHolder.also { dbc ->
                val buttonScripts = dbc.buttonScripts
                description?.let {
                    // Buttons with a null name are skipped, and a repeated name overwrites the
                    // earlier script: names OK, OK give one key OK holding the second script.
                    // Entries already in buttonScripts stay and are passed to show too.
                    if (buttons != null && buttons!!.isNotEmpty()) {
                        buttons!!.forEach { button ->
                            button.name?.let {
                                buttonScripts[it] = button.script
                            }
                        }

                        dbc.presenter.show(baseViewController.activity, dialog.title, dialog.message, buttonScripts.keys.toList())
                    }
                }
            }
        }
    }

    companion object {
        private const val BUTTONS = "buttons"
        private const val NAME = "name"
        private const val SCRIPT = "script"
        private const val MESSAGE = "message"
        private const val TITLE = "title"
    }
}
