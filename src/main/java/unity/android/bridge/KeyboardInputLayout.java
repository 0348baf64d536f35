/*
 * Builds a white, full-size row that holds the supplied EditText and, on its right, a transparent
 * confirm button labelled with the platform's ok string. The constructor stores the field and
 * context before calling createUI, because createUI reads both. The button exists only after
 * createUI runs. setOnClickListener is overridden to attach listeners to that button rather than
 * to the layout.
 */
package unity.android.bridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

public final class KeyboardInputLayout extends RelativeLayout {
    public final EditText inputField;
    public final Rect insets;
    public final Rect padding;
    public final Context context;
    public Button confirmButton;

    public KeyboardInputLayout(final Context context, final EditText inputField) {
        super(context);

        this.inputField = inputField;
        this.context = context;

        // Sets 16 pixels of padding on every side, which createUI applies last; insets starts at
        // zero.
        this.padding = new Rect(16, 16, 16, 16);
        this.insets = new Rect(0, 0, 0, 0);
        this.createUI();
        this.setBackgroundColor(Color.WHITE);
    }

    public void createUI() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.confirmButton = new Button(this.context);
        // The button needs a generated id before the field's LEFT_OF rule can reference it.
        this.confirmButton.setId(View.generateViewId());

        // Looks up the framework string named ok by name at runtime.
        final var identifier = this.context.getResources().getIdentifier("ok", "string", "android");
        this.confirmButton.setText(identifier);

        final var layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.confirmButton.setLayoutParams(layoutParams);

        this.confirmButton.setBackgroundColor(Color.TRANSPARENT);
        this.addView(this.confirmButton);

        final var id = View.generateViewId();
        inputField.setId(id);

        final var inputLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The field fills the width left of the button, so the button keeps its wrap-content width
        // at the right edge; both are centered vertically.
        inputLayoutParams.addRule(RelativeLayout.LEFT_OF, this.confirmButton.getId());
        inputField.setLayoutParams(inputLayoutParams);
        this.addView(inputField);

        // Uses the padding rect, so every edge gets 16 pixels.
        this.setPadding(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
    }

    @Override
    public final void setOnClickListener(OnClickListener listener) {
        // confirmButton is non-null here because createUI ran in the constructor.
        this.confirmButton.setOnClickListener(listener);
    }
}
