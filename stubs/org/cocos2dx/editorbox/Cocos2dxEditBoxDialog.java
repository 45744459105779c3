package org.cocos2dx.editorbox;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import org.cocos2dx.plugin.ScriptBridge;

/**
 * Stand-in for the Cocos2d-x engine's edit box dialog: an EditText holding the given text, whose
 * text goes back to the script side when the dialog closes.
 */
public class Cocos2dxEditBoxDialog extends Dialog {
    private final EditText mInputEditText;

    public Cocos2dxEditBoxDialog(Context context, String text, String hint, int inputMode, int inputFlag,
                                 int returnType, int maxLength) {
        super(context);
        mInputEditText = new EditText(context);
        if (maxLength > 0) {
            mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        mInputEditText.setText(text);
        mInputEditText.setHint(hint);
        setContentView(mInputEditText);
        setOnDismissListener(dialog -> ScriptBridge.report(Cocos2dxEditBoxDialog.class, "editBox",
                mInputEditText.getText().toString()));
    }

    public EditText getEditText() {
        return mInputEditText;
    }
}
