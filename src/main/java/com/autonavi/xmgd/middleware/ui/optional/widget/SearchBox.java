/*
 * Search bar that inflates the app's search_box layout, wires its field and buttons to the
 * SearchBox listener classes, and keeps a search history in SharedPreferences that the field
 * offers as a drop-down. The listeners read and call editText, clearButton, status, cacheName,
 * updateAdapter and addCacheEntry directly, which is why those members are package-private.
 * History is stored under keys "1", "2", ... with the count under CURRENT_CACHE_COUNT, and it is
 * kept newest first in memory.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SearchBox extends RelativeLayout {
    
    private class Marker {
    }

    final int STATUS_VISIBLE = 0;
    final int STATUS_SHOWING = 1;
    final int STATUS_HIDDEN = 2;
    final int STATUS_HIDING = 3;
    /**
     * Slide state, one of the STATUS_* values above; SearchBoxAnimationListener also reads and
     * sets it.
     */
    int status;
    
    private Animation showAnimation;
    private Animation hideAnimation;
    
    private Marker marker = new Marker();
    private boolean mOutsizeTouchClosed = true;
    
    private int layoutId;
    
    public SearchBox(Context context) {
        this(context, null);
    }
    
    public SearchBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SearchBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {       
        layoutId = 0;
        String packageName = context.getPackageName();
        // Looks up the host application's R.layout.search_box by reflection
        try {
            Class<?> id = Class.forName(packageName+".R$layout");
            layoutId = id.getField("search_box").getInt(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        // Any failed lookup above leaves layoutId at 0. Then nothing is inflated, onCreate does
        // not run and the child view fields stay null.
        if (layoutId != 0) {
            LayoutInflater factory = LayoutInflater.from(context);
            factory.inflate(layoutId, this, true);
            // Set before onCreate because loadCache opens the preferences only for a non-null
            // name.
            cacheName = "search_cache";
            onCreate();
        }
        
        // A box declared gone starts as STATUS_HIDDEN, so the first animated show slides it in.
        status = getVisibility() == VISIBLE ? STATUS_VISIBLE : STATUS_HIDDEN;
    }
    
    /*
     * 历史信息缓存名称
     */
    String cacheName;
    /**
     * History is loaded once during construction, so a new name does not reopen prefs. It only
     * affects the null checks in addCacheEntry and SearchBoxClickListener.
     */
    public void setCacheName(String name) {
        cacheName = name;
    }

    
    AutoCompleteTextView editText;
    
    private ImageButton voiceButton;
    public void setVoiceButtonVisible(boolean visible) {
        voiceButton.setVisibility(visible ? VISIBLE : GONE);
    }
    
    private ImageButton searchButton;
    public ImageButton getSearchButton() {
        return searchButton;
    }
    
    ImageButton clearButton;

    
    public ImageButton getVoiceButton() {
        return voiceButton;
    }


    public void hide(boolean animated) {
        if (animated) {
            if (hideAnimation != null) {
                startAnimation(hideAnimation);
            } else if (status == STATUS_VISIBLE || status == STATUS_SHOWING) {
                int height = getHeight();
                status = STATUS_HIDING;
                slideAnimation(0, 0, 0, - height);
            }
        } else {
            // Visibility and status both change here, without any animation.
            setVisibility(GONE);
            status = STATUS_HIDDEN;
        }
    }
    
    public void show(boolean animated) {
        if (animated) {
            if (showAnimation != null) {
                startAnimation(showAnimation);
            } else if (status == STATUS_HIDDEN || status == STATUS_HIDING) {
                int height = getHeight();
                status = STATUS_SHOWING;
                slideAnimation(0, - height, 0, 0);
            }
        } else {
            setVisibility(VISIBLE);
            status = STATUS_VISIBLE;
        }
    }
    
    private static final String CACHE_COUNT_NAME = "CURRENT_CACHE_COUNT";
    /**
     * Keys run from 1 to 51. Once the count exceeds this value, the next entry restarts at key "1"
     * and overwrites the stored keys from there.
     */
    private static final int MAX_CACHE_COUNT = 50;
    
    private SharedPreferences prefs;
    private int cacheCount;
    private ArrayList cacheList;
    private ArrayAdapter adapter;
    
    
    private void onCreate() {
        editText = (AutoCompleteTextView) findViewById(android.R.id.edit);
        // The drop-down, click and IME search listeners are attached only when the history loaded.
        if (loadCache()) {
            updateAdapter();
            
            editText.setOnClickListener(new SearchBoxClickListener(this));
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            editText.setOnEditorActionListener(new SearchBoxEditorActionListener(this));
        }
        editText.addTextChangedListener(new SearchBoxTextWatcher(this));
        
        // The layout must use the platform ids: edit for the field, button1 for search, button2
        // for voice and button3 for clear.
        voiceButton = (ImageButton) findViewById(android.R.id.button2);
        
        
        searchButton = (ImageButton) findViewById(android.R.id.button1);
        if (searchButton != null) {
            searchButton.setOnTouchListener(new SearchBoxAddTouchListener(this));
        }
        
        clearButton = (ImageButton) findViewById(android.R.id.button3);
        if (clearButton != null) {
            clearButton.setOnTouchListener(new SearchBoxClearTouchListener(this));
        }
        
        // The watcher only reacts to later edits, so the clear button's state for the initial text
        // is set here.
        if(editText.getEditableText().toString().equalsIgnoreCase("")) {
            clearButton.setVisibility(GONE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }
    }
    
    
    /**
     * 平移动画
     * @param fromX 开始X位置
     * @param fromY 开始Y位置
     * @param toX   结束X位置
     * @param toY   结束Y位置
     */
    private void slideAnimation(float fromX, float fromY, float toX, float toY) {
        // TranslateAnimation takes x start, x end, y start, y end, so the parameters are passed in
        // a different order.
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setDuration(218);
        anim.setAnimationListener(new SearchBoxAnimationListener(this));
        
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(anim);
        startAnimation(set);
    }
    
    /**
     * 更新输入框下拉提示列表
     */
    void updateAdapter() {
        // The adapter is rebuilt on each call over cacheList, which loadCache must have created.
        // Entries inserted at index 0 appear first.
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
        
        // isInCache also answers true when the list was never loaded, so nothing is added in that
        // case.
        if (cacheName != null && key != null && !key.equals("") && !isInCache(key)) {
            if (cacheCount > MAX_CACHE_COUNT) {
                cacheCount = 0;
            }
            
            cacheCount++;
            prefs.edit().putInt(CACHE_COUNT_NAME, cacheCount).commit();
            prefs.edit().putString(String.valueOf(cacheCount), key).commit();
            // Callers must call updateAdapter to show the new front entry.
            cacheList.add(0, key);
            
            result = true;
        }
        
        return result;
    }
    
    /**
     * 判断指定的key是否已经缓存
     */
    private boolean isInCache(String key) {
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
