/*
 * Shows every .jpg found under the CameraNavi folder of the navigation data directory, with a
 * thumbnail gallery driving a full-size ImageSwitcher. Loading happens once, in onCreate through
 * init and readImage, which fill two parallel lists: fileArray and bitmapArray. Gallery selection
 * updates the switcher and pos. A long press opens an action dialog that reads pos to navigate to
 * the photo's coordinates, send it, or delete it. The options menu offers deleting every listed
 * image. Back, and deleting the last image, both go to MainMenu and finish this screen.
 */
package com.autonavi.xmgd.toolbox.gpscamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.navigator.phone.moto.xt910.MainMenu;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiApply;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.meltadex.mek.POI;

import java.io.File;
import java.util.ArrayList;

/***
 * 图片浏览并可选择设目的地
 */
public class ImageExplorer extends GDActivity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	
	private ImageSwitcher mSwitcher;
	/**
	 * Images are collected from this folder and, recursively, from all of its subfolders.
	 */
	private String path = App.NAVIDATA + "CameraNavi/";
	private ImageAdapter adapter;
	/**
	 * Index of the last gallery selection. The action dialog reads it when an entry is tapped, not
	 * when the dialog is built.
	 */
	private int pos = 0;
	
	private final int DLG_IMAGEACTION = 0;
	private final int DIALOG_ISCLEAR = 1;

	/**
	 * Kept parallel with fileArray: index i in both lists refers to the same image, so every add
	 * and remove must touch both.
	 */
	private ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
	private ArrayList<File> fileArray = new ArrayList<File>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When App.instance is null, no layout is set and nothing is loaded.
        if (App.instance != null) {
	        requestWindowFeature(Window.FEATURE_NO_TITLE);	        
	        setContentView(R.layout.image_explorer);
            GDTitle title = (GDTitle) findViewById(R.id.title_image_explorer);
            title.setText(R.string.title_image_explorer);
            init();
        }
    }
 
    private void init()
	{
    	// If the folder cannot be listed, the switcher and gallery are never wired, so mSwitcher
    	// stays null and no selection callback arrives.
    	if (readImage(path)) {
    		mSwitcher = (ImageSwitcher) findViewById(R.id.image_switcher);
    		mSwitcher.setFactory(this);
    		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    		mSwitcher.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    			}
    		});
    		
    		Gallery g = (Gallery) findViewById(R.id.image_gallery);
    		adapter = new ImageAdapter(this);
    		g.setAdapter(adapter);

    		// Selection events drive the big image through onItemSelected.
    		g.setOnItemSelectedListener(this);
    	}
	}

    /**
     * Android calls this once per dialog id and then reuses the dialog, so the handlers read pos
     * and fileArray at click time.
     */
    protected Dialog onCreateDialog(int requestCode) {
        Dialog dialogToShow = null;
        switch(requestCode) {
        case DLG_IMAGEACTION:
            dialogToShow = new AlertDialog.Builder(this)
                .setTitle(Tool.getString(this, R.string.title_image_explorer))
                .setItems(R.array.gpscamera_picture_action, 
                    new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
						// which is the tapped entry's index in R.array.gpscamera_picture_action;
						// only entries 0, 1 and 3 act, and any other entry just closes the dialog.
						switch (which) {
							case 0:		//导航
								naviWithPicture(pos);
								ImageExplorer.this.finish();
								break;
					
							case 1:		//发送照片
								GpsCamera.getInstance(ImageExplorer.this).sendMMS(fileArray.get(pos));
								break;

							case 3:		//删除图片
								deleteImage(pos);
								// With images left, the gallery is refreshed from the shrunken
								// lists; with none left, the screen leaves for the main menu.
								if (fileArray.size() > 0)
								{
									adapter.notifyDataSetChanged();
									if (pos >= bitmapArray.size())
										pos = bitmapArray.size() - 1;
									mSwitcher.setImageDrawable(new BitmapDrawable(bitmapArray.get(pos)));
								}
								else
								{
									ImageExplorer.this.startActivity
									(new Intent(ImageExplorer.this, MainMenu.class));
									ImageExplorer.this.finish();
								}
								break;
								
							default:
		                        break;
						}
                    }
                })
                .setPositiveButton(Tool.getString(this, R.string.alert_dialog_cancel),
                		new DialogInterface.OnClickListener() {
               	    		public void onClick(DialogInterface dialog, int which) {
               	    		}
                		}) 
                .create();
            break;
        case DIALOG_ISCLEAR:
            dialogToShow = new AlertDialog.Builder(this)
            	.setIcon(R.drawable.alert_dialog_icon)
            	.setTitle(R.string.alert_dialog_title)
            	.setMessage(R.string.dialog_message_clearpoi)
            	.setPositiveButton(R.string.alert_dialog_ok, 
            			new DialogInterface.OnClickListener() {
            				// Deletes every collected file from storage, then leaves for the main
            				// menu, since nothing is left to show.
            				public void onClick(DialogInterface dialog, int which) {
            					//清空文件夹下所有图片文件
            					deleteAllImage();
            					
            					ImageExplorer.this.startActivity
            					(new Intent(ImageExplorer.this, MainMenu.class));
            					
            					ImageExplorer.this.finish();
            				}
            			})
            	.setNegativeButton(R.string.alert_dialog_cancel, 
            				new DialogInterface.OnClickListener() {
            					public void onClick(DialogInterface dialog, int which) {
            					}
            				})
            	.create();
            break;
        }
        return dialogToShow;
    }

	/**
	 * 导航
	 * @param Index 列表中的索引
	 */
    private void naviWithPicture(int Index) 
	{
    	int[] LonLat = null;
    	// Reads a coordinate pair from the selected JPEG; the result is null when the photo holds
    	// none, which leads to the toast below.
    	LonLat = GpsCamera.getInstance(this).readLonLatFromJepg(fileArray.get(Index).getAbsolutePath());
    	LonLat = GpsCamera.getInstance(this).readLonLatFromJepg(fileArray.get(Index).getAbsolutePath());
    	
		if (LonLat != null) {
			PoiApply papply = new PoiApply();
			// Elements 0 and 1 go to getPoiFromCoord in that order. The resulting POI is stored in
			// PoiSearchResult before the set-destination action is started.
			POI poi = papply.getPoiFromCoord(LonLat[0], LonLat[1]);
			PoiSearchResult.getIntentance().setPoi(poi);

			Intent intent = new Intent();
			intent.setAction("com.autonavi.xmgd.action.setDest");//导航的action
			startActivity(intent);
			finish();
		}
		else 
		{
			App.getApp().showToast(Tool.getString(this, R.string.toast_nonavidata));
		}
	}

	public void onItemSelected(AdapterView parent, View v, int position, long id) 
	{
		mSwitcher.setImageDrawable(new BitmapDrawable(bitmapArray.get(position)));
		pos = position;
		
		// The listener is replaced on every selection. Returning false leaves the long click
		// unconsumed.
		mSwitcher.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View v) { 
				ImageExplorer.this.showDialog(DLG_IMAGEACTION);
				return false;
			}
		});

	}

	public void onNothingSelected(AdapterView parent) {}

	/**
	 * Factory for the switcher's child views: black background, and the image scaled to fit inside
	 * the full frame.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	/**
	 * Walks the folder depth-first. Only names ending in lowercase ".jpg" qualify, so "a.JPG" is
	 * skipped. Each match is decoded into a full bitmap that stays in memory. A subfolder that
	 * cannot be listed is skipped.
	 */
	private boolean readImage(String path) {
		File file = null;
		File[] files = null;
		int j = 0;
		int fileCnt = 0;
		
		if ((file = new File(path)) == null)
			return false;
		
		if ((files = file.listFiles())==null)
			return false;
		
		fileCnt = files.length;
		
		for(j=0;j<fileCnt;j++)
		{
			if (files[j].isDirectory())
				readImage(files[j].getPath());
			else if (files[j].getName().endsWith(".jpg"))
			{									
				fileArray.add(files[j]);
				bitmapArray.add(Tool.loadOriginalImage(files[j].getAbsolutePath()));
			}
		}

		// True once the top folder is listed, even when it holds no .jpg; the gallery then has
		// zero items.
		return true;
	}
	
	/**
	 * Deletes the file, then removes the same index from both lists to keep them aligned. The
	 * result is true whatever file.delete reports.
	 */
	private boolean deleteImage(int Index)
	{
		File file = null;
		file = fileArray.get(Index);
		file.delete();
		file = null;

		fileArray.remove(Index);
		bitmapArray.remove(Index);
		
		return true;
	}
	
	/**
	 * Deletes each listed file, then empties both lists. The result is always true.
	 */
	private boolean deleteAllImage()
	{
		File file = null;
		int size = fileArray.size();
		for(int i=0;i<size;i++)
		{
			file = fileArray.get(i);
			file.delete();
		}
		
		fileArray.removeAll(fileArray);
		bitmapArray.removeAll(bitmapArray);
		file = null;
		
		return true;
	}

    public boolean onCreateOptionsMenu(Menu menu) {
    	// A single menu item, so the handler below needs no item check.
    	menu.add(0, 0, 0, R.string.menu_clear)
    	.setIcon(R.drawable.menu_icon_clear);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
    	showDialog(DIALOG_ISCLEAR);
        return true;
    }

    /**
     * Back starts MainMenu instead of returning to the previous screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			this.startActivity(new Intent(this, MainMenu.class));
			this.finish();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
    
    /**
     * Reads bitmapArray directly, so notifyDataSetChanged after a removal shows the new count.
     */
    public class ImageAdapter extends BaseAdapter
	{
		private Context mContext;

		public ImageAdapter(Context context) 
		{
			mContext = context;
		}

		public int getCount() 
		{
			return bitmapArray.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView on every call rather than reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView i = new ImageView(mContext);
			i.setImageBitmap(bitmapArray.get(position));
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			i.setBackgroundResource(R.drawable.picture_frame);
			return i;
		}
	}
}
