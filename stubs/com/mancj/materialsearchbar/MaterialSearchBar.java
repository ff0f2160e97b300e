/*
 * Stand-in for the MaterialSearchBar library, which is not served: a one-line search field whose
 * keyboard search action confirms the text.
 */
package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class MaterialSearchBar extends EditText {

    public interface OnSearchActionListener {
        void onButtonClicked(int buttonCode);

        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * This stub never calls onButtonClicked or onSearchStateChanged; the real search bar reports
     * its buttons and its opening and closing through them.
     */
    public void setOnSearchActionListener(final OnSearchActionListener listener) {
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                listener.onSearchConfirmed(getText());
                return true;
            }
        });
    }

    public void addTextChangeListener(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }
}
