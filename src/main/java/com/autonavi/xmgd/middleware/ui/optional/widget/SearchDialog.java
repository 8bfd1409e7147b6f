/*
 * Dialog form of the search box. onCreate inflates the layout passed to the constructor into a
 * full-size RelativeLayout and attaches the SearchDialog listener classes to the field and
 * buttons. saveState and restoreState carry the text, cursor, checked radio button, outside-touch
 * flag and showing state across a rebuild of the dialog. History works as in SearchBox: it is
 * stored in SharedPreferences under keys "1", "2", ... with the count under CURRENT_CACHE_COUNT,
 * and shown newest first in the field's drop-down.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SearchDialog extends AlertDialog {
    
    /**
     * Holds the values that saveState copies. One instance per dialog is reused, so each saveState
     * call overwrites the object it returned before.
     */
    public class State {
        public String mInputText;
        public int mSelection;
        public boolean mIsShowing;
        public int mCheckedRadioButtonId;
        public boolean mOutsizeTouchClosed;
    }
    
    private State state = new State();
    private boolean mOutsizeTouchClosed = true;
    
    /**
     * name may be null. In that case no history is loaded, and the drop-down, click and IME search
     * listeners are never attached.
     */
    public SearchDialog(Context context, int theme, int layoutId, String name) {
        super(context, theme);
        this.layoutId = layoutId;
        cacheName = name;
    }
    
    public void setOutsizeTouchClosed(boolean closed) {
        mOutsizeTouchClosed = closed;
    }
    
    /*
     * 历史信息缓存名称
     */
    String cacheName;
    
    
    private int layoutId;
    
    AutoCompleteTextView editText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated with no parent and then wrapped in a RelativeLayout that fills
        // the window.
        View content = inflater.inflate(layoutId, null);
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        setContentView(layout);
        
        editText = (AutoCompleteTextView) findViewById(android.R.id.edit);
        // With a null cacheName only the add and clear touch listeners below are set. There is no
        // text watcher here, so the clear button's visibility stays as the layout defines it.
        if (loadCache()) {
            updateAdapter();
            
            editText.setOnClickListener(new SearchDialogClickListener(this));
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            editText.setOnEditorActionListener(new SearchDialogEditorActionListener(this));
        }
        
        ImageButton button = (ImageButton) findViewById(android.R.id.button1);
        if (button != null) {
            button.setOnTouchListener(new SearchDialogAddTouchListener(this));
        }
        
        ImageButton clearButton = (ImageButton) findViewById(android.R.id.button3);
        if (clearButton != null) {
            clearButton.setOnTouchListener(new SearchDialogClearTouchListener(this));
        }
    }
    
    public State saveState() {
        AutoCompleteTextView view = (AutoCompleteTextView) findViewById(android.R.id.edit);
        // The layout must contain a RadioGroup with id toggle as well as the edit field.
        RadioGroup group = (RadioGroup) findViewById(android.R.id.toggle);
        
        state.mInputText = view.getEditableText().toString();
        state.mSelection = view.getSelectionEnd();
        state.mIsShowing = isShowing();
        state.mCheckedRadioButtonId = group.getCheckedRadioButtonId();
        state.mOutsizeTouchClosed = mOutsizeTouchClosed;
        Log.i("test", "saveState=" + mOutsizeTouchClosed);
        return state;
    }
    
    public void restoreState(State state) {
        // Empty saved text is not written back, so the field keeps whatever it holds.
        if (state != null && !state.mInputText.equals(""))
        {
            AutoCompleteTextView view = (AutoCompleteTextView) findViewById(android.R.id.edit);
            
            view.setText(state.mInputText);
            view.setSelection(state.mSelection);
        }
        
        if (state == null) {
            return;
        }
        
        // The radio choice and outside-touch flag are restored whenever a state is given. show or
        // dismiss is called only when the current showing state differs from the saved one.
        RadioGroup group = (RadioGroup) findViewById(android.R.id.toggle);
        group.check(state.mCheckedRadioButtonId);
        mOutsizeTouchClosed = state.mOutsizeTouchClosed;
        Log.i("test", "restoreState=" + mOutsizeTouchClosed);

        if (state.mIsShowing) {
            if (!isShowing()) {
                show();
            }
        } else {
            if (isShowing()) {
                dismiss();
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With outside-touch closing on, the first ACTION_DOWN that reaches this handler cancels
        // the dialog and is consumed, and other actions return false. With it off, AlertDialog
        // handles the event.
        if (mOutsizeTouchClosed) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                cancel();
                return true;
            }
        } else {
           return super.onTouchEvent(event);
        }
        return false;
    }
    
    private static final String CACHE_COUNT_NAME = "CURRENT_CACHE_COUNT";
    private static final int MAX_CACHE_COUNT = 50;
    
    private SharedPreferences prefs;
    private int cacheCount;
    private ArrayList cacheList;
    private ArrayAdapter adapter;
    
    
    /**
     * 更新输入框下拉提示列表
     */
    void updateAdapter() {
        adapter = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, cacheList);
        editText.setAdapter(adapter);
    }
    
    /**
     * 加载下拉历史搜索内容列表
     */
    private boolean loadCache() {
        boolean result = false;
        
        if (cacheName != null) {
            prefs = getContext().getSharedPreferences(cacheName, Context.MODE_PRIVATE);

            cacheCount = prefs.getInt(CACHE_COUNT_NAME, 0);

            cacheList = new ArrayList();
            // Reads from the count down to key 1, newest first, then from the top key down, where
            // entries from before the numbering restarted stay. Missing keys are skipped.
            for (int i = 0; i <= MAX_CACHE_COUNT; i++) {
                int key = cacheCount - i > 0 ? cacheCount - i : cacheCount - i + MAX_CACHE_COUNT + 1;
                if (prefs.contains(String.valueOf(key)))
                    cacheList.add(prefs.getString(String.valueOf(key), null));
            }
            
            result = true;
        }
        
        return result;
    }
    
    /**
     * 增加下拉历史搜索内容缓存列表项
     */
    boolean addCacheEntry(String key) {
        boolean result = false;
        
        if (cacheName != null && key != null && !key.equals("") && !isInCache(key)) {
            // After the counter passes 50, numbering restarts. For example, a count of 51 becomes
            // 0 and then 1, and the entry is saved under "1".
            if (cacheCount > MAX_CACHE_COUNT) {
                cacheCount = 0;
            }
            
            cacheCount++;
            prefs.edit().putInt(CACHE_COUNT_NAME, cacheCount).commit();
            prefs.edit().putString(String.valueOf(cacheCount), key).commit();
            cacheList.add(0, key);
            
            result = true;
        }
        
        return result;
    }
    
    /**
     * 判断指定的key是否已经缓存
     */
    private boolean isInCache(String key) {
        // An unloaded list or a null key counts as already cached, so addCacheEntry adds nothing.
        if (cacheList == null || key == null) {
            return true;
        }
        
        int nSize = cacheList.size();
        for (int i = 0; i < nSize; i++) {
            if(key.equals(cacheList.get(i))) {
                return true;
            }
        }
        
        return false;
    }

}
