/*
 * Shows a menu of search entry points and sends the user to the chosen search screen, closing this
 * screen on the way. onCreate first fills an ordered list of GDMenuItem objects, some added only
 * when certain Yaho.config flags are true. init then shows that same list either as a scrolling
 * ListView or as a grid of car-mode buttons, depending on a system config value. Both views map a
 * touched position back into listItems, so the list order is the display order. Items that open
 * result screens first set state on the shared PoiSearchResult singleton (current position,
 * result, adapter) before the next activity starts.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.xmgd.contact.ContactExpandableListAdapter;
import com.autonavi.xmgd.controls.ASEUserPoiExManage;
import com.autonavi.xmgd.controls.FavoriteExpandableListAdapter;
import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDCarModeBuilder;
import com.autonavi.xmgd.controls.GDMenuItem;
import com.autonavi.xmgd.controls.GDSystemConfig;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.controls.HistoryExpandableListAdapter;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.middleware.utility.Yaho;
import com.autonavi.xmgd.networkapp.NetAroundActivity;
import com.autonavi.xmgd.networkapp.NetPoiActivity;
import com.autonavi.xmgd.voicesearch.PrilarenVoiceSearch;
import com.meltadex.mek.POI;

import java.util.ArrayList;

public class SearchPoi extends GDActivity {

    /**
     * Static, so it outlives this activity after finish(). In list mode it is written when
     * scrolling stops and read back through setSelection in init, so the next menu opens at the
     * same first visible row. Car mode neither reads nor writes it, and nothing resets it to 0.
     */
    public static int ItemPosition = 0;

    /**
     * Both views read from this one list: the list adapter and its click listeners index it by
     * position, and car-mode buttons index it by their tag. It must be fully filled before init
     * runs, because the car-mode builder is sized from its length.
     */
    private ArrayList<GDMenuItem> listItems = new ArrayList<GDMenuItem>();
    private ListAdapter lAdapter;
    private ListView lView;
    private GDTitle title;
    /**
     * Set only in car mode; the list branch of init and onDestroy both null it.
     */
    private GDCarModeBuilder mCarModeBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If App.instance is null, no items are built and no content view is set. createMenuItems
        // must run before init, which reads both the size and the entries of listItems.
        if (App.instance != null) {
            createMenuItems();
            init();
            // Resets the shared result cursor to the first item each time this menu is created.
            PoiSearchResult.getIntentance().setCurrentItemPosition(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCarModeBuilder = null;
    }

    /**
     * Adds items in display order. Each onItemClick that goes to another screen starts it and then
     * finishes this activity, so this menu does not stay on the back stack. Items behind config
     * flags shift later indices: with config[34] false the around item sits at index 3 instead of
     * 4, and every later item moves up by one.
     */
    private void createMenuItems() {
        // 综合搜索（title_name_generalsearch）
        GDMenuItem menu1 = new GDMenuItem(Tool
                .getString(this, R.string.title_name_generalsearch)) {

            @Override
            public void onItemClick() {
                Intent intent = new Intent(SearchPoi.this, GeneralSearch.class);
                startActivity(intent);
                SearchPoi.this.finish();
            }
        };
        // The title id is stored next to the resolved title string, and the icon bitmap is loaded
        // from a path under App.NAVIDATA plus App.ImageOnSDCard.
        menu1.setTitleId(R.string.title_name_generalsearch);
        menu1.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                + "search_icon/spell.png"));
        listItems.add(menu1);

        // 关键字搜索（title_name_keyword）
        GDMenuItem menuKeyword = new GDMenuItem(Tool
                .getString(this, R.string.title_name_keyword)) {

            @Override
            public void onItemClick() {
                Intent intent = new Intent(SearchPoi.this, KeyWord.class);
                startActivity(intent);
                SearchPoi.this.finish();
            }
        };
        menuKeyword.setTitleId(R.string.title_name_keyword);
        menuKeyword.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                + "search_icon/keyword.png"));
        listItems.add(menuKeyword);

        // 拼音搜索（title_name_spell）
        GDMenuItem menuSpell = new GDMenuItem(Tool
                .getString(this, R.string.title_name_spell)) {

            @Override
            public void onItemClick() {
                Intent intent = new Intent(SearchPoi.this, Spell.class);
                startActivity(intent);
                SearchPoi.this.finish();
            }
        };
        menuSpell.setTitleId(R.string.title_name_spell);
        menuSpell.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                + "search_icon/spell.png"));
        listItems.add(menuSpell);

        // 地址搜索（title_name_address）
        if (Yaho.config[34]) {
            GDMenuItem menu2 = new GDMenuItem(Tool.getString(this,
                    R.string.title_name_address)) {

                @Override
                public void onItemClick() {
                    Intent intent = new Intent(SearchPoi.this, Address.class);
                    startActivity(intent);
                    SearchPoi.this.finish();
                }
            };
            menu2.setTitleId(R.string.title_name_address);
            menu2.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                    + "search_icon/home.png"));
            listItems.add(menu2);
        }

        // 周边搜索（title_name_around）
        GDMenuItem menu3 = new GDMenuItem(Tool
                .getString(this, R.string.title_name_around)) {

            @Override
            public void onItemClick() {
                // Around search needs a positive admin code from PoiSearchResult. Zero or a
                // negative code shows the no-map-data toast and keeps the menu open, with no
                // activity started and no finish.
                if (PoiSearchResult.getIntentance().getSearchAdminCode() <= 0) {
                    App.getApp().showToast(R.string.text_nomapdata);
                } else {
                    Intent intent = new Intent(SearchPoi.this,
                            AroundMainClass.class);
                    startActivity(intent);
                    SearchPoi.this.finish();
                }
            }
        };
        menu3.setTitleId(R.string.title_name_around);
        menu3.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                + "search_icon/around.png"));
        listItems.add(menu3);

        // 交叉口搜索（title_name_cross）
        GDMenuItem menu4 = new GDMenuItem(Tool
                .getString(this, R.string.title_name_cross)) {

            @Override
            public void onItemClick() {
                Intent intent = new Intent(SearchPoi.this, Cross.class);
                startActivity(intent);
                SearchPoi.this.finish();

            }
        };
        menu4.setTitleId(R.string.title_name_cross);
        menu4.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                + "search_icon/cross.png"));
        listItems.add(menu4);

        // 网络搜索（title_netpoi）
        if (Yaho.config[9]) {
            GDMenuItem menu5 = new GDMenuItem(Tool
                    .getString(this, R.string.title_netpoi)) {

                @Override
                public void onItemClick() {
                    // Clears the shared position and any earlier result, and sets the network
                    // screen's static status to 0, before opening it. All three steps come before
                    // startActivity.
                    PoiSearchResult.getIntentance().setCurrentItemPosition(0);
                    PoiSearchResult.getIntentance().setResult(null);
                    NetPoiActivity.status = 0;
                    Intent intent = new Intent(SearchPoi.this,
                            NetPoiActivity.class);
                    startActivity(intent);
                    SearchPoi.this.finish();
                }
            };
            menu5.setTitleId(R.string.title_netpoi);
            menu5.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                    + "search_icon/keyword_net.png"));
            listItems.add(menu5);
        }

        // 网络周边（title_netaround）
        if (Yaho.config[10]) {
            GDMenuItem menu6 = new GDMenuItem(Tool
                    .getString(this, R.string.title_netaround)) {

                @Override
                public void onItemClick() {
                    // Same admin-code guard as the offline around search. The shared state is
                    // reset only on the success branch, so a refused tap leaves any earlier result
                    // in place.
                    if (PoiSearchResult.getIntentance().getSearchAdminCode() <= 0) {
                        App.getApp().showToast(R.string.text_nomapdata);
                    } else {
                        PoiSearchResult.getIntentance().setCurrentItemPosition(
                                0);
                        PoiSearchResult.getIntentance().setResult(null);
                        NetAroundActivity.status = 0;
                        Intent intent = new Intent(SearchPoi.this,
                                NetAroundActivity.class);
                        startActivity(intent);
                        SearchPoi.this.finish();
                    }
                }
            };

            menu6.setTitleId(R.string.title_netaround);
            menu6.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                    + "search_icon/around_net.png"));
            listItems.add(menu6);
        }

        // 语音搜索（title_voicesearch）
        if (Yaho.config[11]) {
            GDMenuItem menu7 = new GDMenuItem(Tool
                    .getString(this, R.string.title_voicesearch)) {

                @Override
                public void onItemClick() {
                    PoiSearchResult.getIntentance().setCurrentItemPosition(0);
                    PoiSearchResult.getIntentance().setResult(null);
                    Intent intent = new Intent(SearchPoi.this,
                            PrilarenVoiceSearch.class);
                    startActivity(intent);
                    SearchPoi.this.finish();
                }
            };

            menu7.setTitleId(R.string.title_voicesearch);
            menu7.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                    + "search_icon/voicesearch.png"));
            listItems.add(menu7);
        }

        // 收藏搜索（title_name_favorite）
        GDMenuItem menu8 = new GDMenuItem(Tool
                .getString(this, R.string.title_name_favorite)) {

            @Override
            public void onItemClick() {
                PoiSearchResult.getIntentance().setCurrentItemPosition(0);
                // Favorites are loaded into the singleton and then paired with an adapter titled
                // with the favorite string. Both are set before SearchResult is started.
                FavoriteExpandableListAdapter adapter = new FavoriteExpandableListAdapter();
                adapter.setTitleNameId(R.string.title_name_favorite);
                PoiSearchResult.getIntentance().searchFavorite();
                PoiSearchResult.getIntentance().setAdapter(adapter);
                Intent intent = new Intent(SearchPoi.this, SearchResult.class);
                startActivity(intent);
                SearchPoi.this.finish();
            }
        };
        menu8.setTitleId(R.string.title_name_favorite);
        menu8.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                + "search_icon/favorite.png"));
        listItems.add(menu8);

        // 电子眼管理（title_name_dsp）
        GDMenuItem menu9 = new GDMenuItem(Tool
                .getString(this, R.string.title_name_dsp)) {

            @Override
            public void onItemClick() {
                PoiSearchResult.getIntentance().setCurrentItemPosition(0);
                // Asks the user-POI manager for its list before DspManage opens. The returned
                // value is not kept here.
                ASEUserPoiExManage.getManage().getList();
                Intent intent = new Intent(SearchPoi.this, DspManage.class);
                startActivity(intent);
                SearchPoi.this.finish();
            }
        };
        menu9.setTitleId(R.string.title_name_dsp);
        menu9.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                + "main_icon/webcam.png"));
        listItems.add(menu9);

        // 取得联系人信息
        if (Yaho.config[31]) {
            GDMenuItem menu10 = new GDMenuItem(Tool
                    .getString(this, R.string.title_contact)) {

                @Override
                public void onItemClick() {
                    PoiSearchResult.getIntentance().setCurrentItemPosition(0);
                    ContactExpandableListAdapter adapter = new ContactExpandableListAdapter();
                    adapter.setTitleNameId(R.string.title_contact);
                    // searchContact reads contacts through this activity's content resolver and
                    // returns a count. A count of 0 shows the no-data toast, installs no adapter
                    // and leaves the menu open. Any other count installs the adapter and opens
                    // SearchResult.
                    if (PoiSearchResult.getIntentance().searchContact(
                            getContentResolver()) == 0) {
                        App.getApp().showToast(R.string.toast_nodata);
                    } else {
                        PoiSearchResult.getIntentance().setAdapter(adapter);
                        Intent intent = new Intent(SearchPoi.this,
                                SearchResult.class);
                        startActivity(intent);
                        SearchPoi.this.finish();
                    }
                }
            };
            menu10.setTitleId(R.string.title_contact);
            menu10.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                    + "search_icon/contact.png"));
            listItems.add(menu10);
        }

        // 历史搜索
        GDMenuItem menu = new GDMenuItem(Tool
                .getString(this, R.string.title_name_history)) {

            @Override
            public void onItemClick() {
                PoiSearchResult.getIntentance().setCurrentItemPosition(0);
                HistoryExpandableListAdapter adapter = new HistoryExpandableListAdapter();
                adapter.setTitleNameId(R.string.title_name_history);
                PoiSearchResult.getIntentance().searchHistory();
                PoiSearchResult.getIntentance().setAdapter(adapter);
                Intent intent = new Intent(SearchPoi.this, SearchResult.class);
                startActivity(intent);
                SearchPoi.this.finish();
            }
        };
        menu.setTitleId(R.string.title_name_history);
        menu.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                + "search_icon/history.png"));
        listItems.add(menu);

        // 返回家
        GDMenuItem menu_gohome = new GDMenuItem(Tool.getString(this,
                R.string.menu_gohome)) {
            // A single PoiApply belongs to this menu item and is shared by its click and
            // long-click handlers.
            PoiApply poiapply = new PoiApply();

            @Override
            public void onItemClick() {
                // A null home means none has been set yet, so the user is told to set one first
                // and nothing else happens.
                POI poiHome = poiapply.getHome();
                if (poiHome == null) {
                    App.getApp().showToast(
                            Tool.getString(SearchPoi.this,
                                    R.string.toast_sethomefirst));
                } else {
                    // The home POI is stored in the singleton first, then an intent carrying only
                    // the set-destination action string is started. Which activity handles it
                    // depends on the activities that declare that action.
                    PoiSearchResult.getIntentance().setPoi(poiHome);
                    Intent intent = new Intent();
                    intent.setAction("com.autonavi.xmgd.action.setDest");
                    startActivity(intent);
                    SearchPoi.this.finish();
                }
            }

            @Override
            public void onItemLongClick() {
                POI poiHome = poiapply.getHome();
                if (poiHome == null) {
                    App.getApp().showToast(
                            Tool.getString(SearchPoi.this,
                                    R.string.toast_sethomefirst));
                } else {
                    // A long press shows the home details instead of navigating. It builds four
                    // label-value lines (name, address, area, phone) joined by newlines, with each
                    // raw POI field passed through Tool.getString, and shows them in one toast.
                    String msg = Tool.getString(SearchPoi.this,
                            R.string.text_poiname)
                            + Tool.getString(poiHome.szName)
                            + "\n"
                            + Tool.getString(SearchPoi.this,
                            R.string.text_poiaddress)
                            + Tool.getString(poiHome.szAddr)
                            + "\n"
                            + Tool.getString(SearchPoi.this,
                            R.string.text_poiarea)
                            + Tool.getString(poiHome.szTown)
                            + "\n"
                            + Tool.getString(SearchPoi.this,
                            R.string.text_poiphone)
                            + Tool.getString(poiHome.szTel);
                    App.getApp().showToast(msg);
                }
            }
        };
        menu_gohome.setTitleId(R.string.menu_gohome);
        menu_gohome.setIcon(Tool.loadImage(App.NAVIDATA + App.ImageOnSDCard
                + "search_icon/home.png"));
        listItems.add(menu_gohome);
    }

    /**
     * Picks the layout from system config value 4. A value of 0 selects the simple list; any other
     * value selects car mode, built with one button per menu item.
     */
    private void init() {
        GDSystemConfig gdSys = new GDSystemConfig();
        if (gdSys.getValue(4) == 0) {
            mCarModeBuilder = null;
            setContentView(R.layout.simplelist_activity);
            title = (GDTitle) findViewById(R.id.title_simplelist);
            title.setText(R.string.title_name_poisearch);
            // The adapter reads listItems directly, so its count and rows always match the list as
            // it stood when init ran.
            lAdapter = new SearchSimpleAdapter(this);
            lView = (ListView) findViewById(R.id.list_listactivity);
            lView.setAdapter(lAdapter);
            lView.setFastScrollEnabled(true);
            // Scrolls back to the last saved first visible row. ItemPosition starts at 0 when the
            // class loads.
            lView.setSelection(ItemPosition);
            lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // Position is used as the index into listItems. This works because the
                    // adapter's getCount and getView both take their values from that list.
                    listItems.get(position).onItemClick();

                }

            });
            lView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                    listItems.get(position).onItemLongClick();
                    // Returning true marks the long press as consumed, so the list does not also
                    // deliver a normal item click for the same touch.
                    return true;
                }

            });
            lView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView arg0,
                                                 int scrollState) {
                    // Saves the position only when scrolling settles to idle, not on every
                    // onScroll callback, which does nothing here.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        ItemPosition = lView.getFirstVisiblePosition();
                    }

                }

                @Override
                public void onScroll(AbsListView arg0, int arg1, int arg2,
                                     int arg3) {

                }
            });
        } else {
            // The builder is sized by the item count, so getButton(i) and setIcon(i) are called
            // only for i from 0 to max-1. For example, eight items give buttons 0 to 7.
            mCarModeBuilder = new GDCarModeBuilder(this, listItems.size());
            setContentView(mCarModeBuilder.getView());
            mCarModeBuilder.getGDTitle().setText(R.string.title_name_poisearch);
            int i, max = listItems.size();
            for (i = 0; i < max; ++i) {
                mCarModeBuilder.setIcon(i, listItems.get(i).getIcon());
                Button btn = mCarModeBuilder.getButton(i);
                // The tag holds the index as a boxed Integer. The shared listener classes unbox it
                // with a cast to find the item, so each button reaches its own item without
                // needing a final loop variable.
                btn.setTag(i);
                btn.setText(listItems.get(i).getTitle());
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listItems.get((Integer) v.getTag()).onItemClick();

                    }

                });
                btn.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        listItems.get((Integer) v.getTag()).onItemLongClick();
                        return true;
                    }

                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens Map explicitly and finishes this screen, returning true so the default
        // back handling never runs. All other keys go to the superclass, and its result is
        // returned.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, Map.class);
                startActivity(intent);
                this.finish();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * A non-static inner adapter, so it can read the enclosing activity's listItems directly.
     */
    public class SearchSimpleAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchSimpleAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        class ViewHolder {
            TextView text;
            ImageView icon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // View-holder reuse: a newly inflated row stores its holder in its tag, and a recycled
            // row fetches that holder back, so findViewById runs only once per inflated row.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.menu_item, null);
                holder = new ViewHolder();
                holder.text = (TextView) view
                        .findViewById(R.id.item_text_listactivity);
                holder.icon = (ImageView) view
                        .findViewById(R.id.item_icon_listactivity);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Title and icon are set on every call, including for recycled rows, so a reused view
            // never shows the previous item.
            holder.text.setText(listItems.get(position).getTitle());
            holder.icon.setImageBitmap(listItems.get(position).getIcon());
            return view;
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, matching how the click listeners index listItems.
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the GDMenuItem. Callers that want the item must
            // index listItems themselves, as the click listeners do.
            return position;
        }

    }
}
