/*
 * A themed text view for section titles. The constructors chain down to the three-argument one,
 * which sets the padding; bind then sets the text from a model, and style applies the theme.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;

import app.settings.SectionTitleModel;

import com.usercentrics.sdk.ui.components.UCTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.theme.ConsentTheme;

public final class SectionTitleView extends UCTextView {
    public SectionTitleView(@NotNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        // The one- and two-argument constructors pass null attributes and a zero style attribute
        // here, so every instance gets the same padding. Relative padding puts the first value on
        // the start side, which is the right side in right-to-left layouts, while end and bottom
        // stay 0.
        super(context, attrs, defStyleAttr);
        // Start and top padding from dimension resources
        setPaddingRelative((int) context.getResources().getDimension(2131165961),
                (int) context.getResources().getDimension(2131165962), 0, 0);
    }

    public final void bind(@NotNull SectionTitleModel model) {
        this.setText(model.getTitle());
    }

    /**
     * Only forwards the theme to styleSectionTitle; this class keeps no theme state of its own.
     */
    public final void style(@NotNull ConsentTheme theme) {
        styleSectionTitle(theme);
    }

    public SectionTitleView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTitleView(@NotNull Context context) {
        this(context, (AttributeSet)null);
    }
}
