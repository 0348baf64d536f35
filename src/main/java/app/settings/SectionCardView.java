/*
 * Vertical LinearLayout that rebuilds its children from a list of section data each time bind is
 * called. A type-specific builder turns each section into a view (toggle entry, text or history).
 * Each view gets the shared card margin on its bottom, left and right and is added in list order,
 * and the last one is remembered. The default margin and the aria labels are computed lazily on
 * first use.
 */
package app.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;

import app.consent.model.AriaLabels;
import styling.ConsentTheme;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SectionCardView extends LinearLayout {
    /**
     * Holds the view that bind added last. If a call adds nothing, for example with an empty list
     * or an unsupported first section, it keeps the earlier value, because removeAllViews does not
     * clear it.
     */
    public View lastSectionView;
    public final Lazy defaultMargin = LazyKt.lazy(new ContextDimensionSupplier(this));
    public final Lazy ariaLabels = LazyKt.lazy(AriaLabelsProvider.instance);

    private AriaLabels getAriaLabels() {
        return (AriaLabels) ariaLabels.getValue();
    }

    private int getCardDefaultMargin() {
        return ((Number) defaultMargin.getValue()).intValue();
    }

    public void bind(@NotNull ConsentTheme theme,
                     @NotNull List<? extends SectionData> sections,
                     @Nullable Function1<? super String, Unit> onToggle) {
        // Clearing first means a repeated bind replaces the section views instead of appending to
        // them.
        removeAllViews();

        for (SectionData section : sections) {
            View view;

            if (section instanceof ToggleEntryModel) {
                Context context = this.getContext();
                view = ToggleEntrySectionViews.buildToggleEntrySectionView(
                        context,
                        (ViewGroup) SectionCardView.this,
                        theme,
                        (ToggleEntryModel) section,
                        onToggle,
                        getAriaLabels()
                );
            } else if (section instanceof TextSectionData) {
                Context context = this.getContext();
                view = TextSectionViews.buildTextSectionView(context, (ViewGroup) SectionCardView.this, theme, (TextSectionData) section);
            } else if (section instanceof HistorySectionData) {
                Context context = this.getContext();
                view = HistorySectionViews.buildHistorySectionView(context, (ViewGroup) SectionCardView.this, theme, (HistorySectionData) section);
            } else {
                // Unsupported section type: report and stop binding
                com.tapjoy.internal.a0.a();
                // Sections before the unsupported one stay added, and the sections after it are
                // never built.
                return;
            }

            // Each builder gets this view as its parent. The cast requires the returned view to
            // carry LinearLayout.LayoutParams, or a ClassCastException is thrown.
            ViewGroup.LayoutParams params = view.getLayoutParams();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;

            layoutParams.bottomMargin = getCardDefaultMargin();
            layoutParams.leftMargin = getCardDefaultMargin();
            layoutParams.rightMargin = getCardDefaultMargin();

            addView(view);

            lastSectionView = view;
        }
    }

    public SectionCardView(@NotNull Context context) {
        this(context, null);
    }

    public SectionCardView(@NotNull Context context,
                           @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionCardView(@NotNull Context context,
                           @Nullable AttributeSet attrs,
                           @AttrRes int defSytleAttr) {
        super(context, attrs, defSytleAttr);
        // Orientation 1 is LinearLayout.VERTICAL, so the sections stack from top to bottom.
        setOrientation(1);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        setLayoutParams(params);
    }
}
