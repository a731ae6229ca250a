/*
 * Runs a support-library action mode whose title, subtitle and custom view live in the given
 * ActionBarContextView and whose menu is a MenuBuilder that reports back to this object. Setters
 * and getters forward to the context view. Menu events and lifecycle calls go to the Callback
 * supplied at construction: invalidate asks it to prepare the menu, item selection asks it to
 * handle the click, and finish tells it the mode is destroyed.
 */
package actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

/**
 * ActionMode for use in ActionBarContextView
 */
public class StandaloneActionMode extends ActionMode implements MenuBuilder.Callback {

    public Context context;
    public ActionBarContextView contextView;
    public Callback callback;
    public MenuBuilder menu;

    public WeakReference<View> customViewRef;

    public boolean finished;

    public StandaloneActionMode(Context context, ActionBarContextView contextView,
            Callback callback, boolean isFocusable) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        // The menu is built from the context view's context, not the passed context. The value 1
        // is SHOW_AS_ACTION_IF_ROOM, so items with no setting of their own show as actions when
        // there is space. Registering this object routes item selection and mode changes back
        // here.
        this.menu = new MenuBuilder(contextView.getContext());
        menu.setDefaultShowAsAction(1);
        menu.setCallback(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        contextView.setTitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(int resId) {
        contextView.setSubtitle(context.getString(resId));
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        super.setTitleOptionalHint(titleOptional);
        contextView.setTitleOptional(titleOptional);
    }

    @Override
    public boolean isTitleOptional() {
        return contextView.isTitleOptional();
    }

    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        // Only a weak reference is kept, so getCustomView can return null once the view is
        // collected, even after a non-null set. Passing null clears the reference.
        customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void invalidate() {
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public void finish() {
        // The flag makes finish run once: later calls send no second accessibility event and do
        // not call onDestroyActionMode again.
        if (!finished) {
            finished = true;
            contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            callback.onDestroyActionMode(this);
        }
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(contextView.getContext());
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // A mode change re-runs onPrepareActionMode before the overflow menu is shown, so the
        // callback can refresh items first.
        invalidate();
        ActionBarContextView actionBarView = contextView;
        if (actionBarView != null) {
            actionBarView.showOverflowMenu();
        }
    }
}
