package com.netease.zmqh5;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native text field that the game opens over its canvas, placed in the client's rootLayout.
 * What the player types goes to the game as onNativeInputChange, and the keyboard's done key as
 * onNativeInputDone, both with {"text": ...}.
 */
public class Xyqh5InputView extends EditText {
    private final Client client;
    private int bottom;

    public Xyqh5InputView(Client client) {
        super(client);
        this.client = client;
        setPadding(0, 0, 0, 0);
        setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getParent() != null) {
                    sendText("onNativeInputChange");
                }
            }
        });
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                sendText("onNativeInputDone");
                return false;
            }
        });
    }

    private void sendText(String name) {
        try {
            JSONObject data = new JSONObject();
            data.put("text", getText().toString());
            ((PluginEgret) client.getPlugin("Egret")).sendToJS(name, data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The field's left edge, bottom edge (from the root's top), width and height in pixels. */
    public void initLocation(int left, int bottom, int width, int height) {
        this.bottom = bottom;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = bottom - height;
        setLayoutParams(params);
    }

    public void setFontSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setFontColor(int color) {
        setTextColor(color);
    }

    public void setMaxLength(int maxLength) {
        setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    public void setMultiLine(boolean multiLine) {
        setSingleLine(!multiLine);
    }

    /** The text's alignment: "left", "center" or "right". */
    public void setType(String align) {
        int gravity = "center".equals(align) ? Gravity.CENTER_HORIZONTAL
                : "right".equals(align) ? Gravity.RIGHT : Gravity.LEFT;
        setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void show(boolean show) {
        InputMethodManager imm = (InputMethodManager) client.getSystemService(Context.INPUT_METHOD_SERVICE);
        FrameLayout root = client.getRootLayout();
        if (show) {
            if (getParent() == null) {
                root.addView(this);
            }
            requestFocus();
            setSelection(getText().length());
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        } else if (getParent() != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            clearFocus();
            root.removeView(this);
        }
    }

    /**
     * How far the root must scroll up so that the field stays above visibleBottom, the keyboard's
     * top; 0 when it already does.
     */
    public int adjustLocation(int visibleBottom) {
        return getParent() == null ? 0 : Math.max(0, bottom - visibleBottom);
    }

    /**
     * The keyboard is down. adjustLocation moves nothing itself (rootLayout's scroll carries the
     * field and Client scrolls it back), so nothing is left to undo here; laying the field out
     * again would start another layout pass and call this again.
     */
    public void resetLocation() {
    }
}
