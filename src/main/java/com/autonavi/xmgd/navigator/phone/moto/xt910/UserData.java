/*
 * Screen that loads an account name and password from a remote service, lets the user edit them
 * and uploads the change. On a fresh start onCreate shows a progress dialog and sends a query
 * request, and the modify button runs doCommitInfo, which checks the fields and sends a submit
 * request. Both requests are built as GBK XML by sendMessageToServer, and their handles are kept
 * in request1 and request2 so the HTTP callbacks can route each response, timeout or exception to
 * the right parser and dialog. userName and userPassword hold the last values confirmed by the
 * server and are filled as side effects of parsing. Across a configuration change the handles, the
 * error text and, once any request has finished, the values travel in a Bundle that onCreate reads
 * back.
 */
package com.autonavi.xmgd.navigator.phone.moto.xt910;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.xmgd.controls.GDActivity;
import com.autonavi.xmgd.controls.GDTitle;
import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.ui.UiActivity;
import com.autonavi.xmgd.middleware.utility.Tool;
import com.autonavi.xmgd.networkapp.HTTPService;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class UserData extends GDActivity implements HTTPService.IHttpListener
{	
	private Button commit;
	
	private EditText editName;
	private EditText editPassword;
	private String userName;
	private String userPassword;
	private final String url = "http://service.example:8080/navisoftware/userreg.do";
	/**
	 * Listener id passed with every request and used to register this activity with HTTPService,
	 * so responses to both request kinds reach the same callbacks.
	 */
	private final int ID_LISTENER = 78;
	/**
	 * -1 means nothing pending; otherwise it holds the handle from sendMessageToServer, compared
	 * against hRequest in the callbacks.
	 */
	private int request1 = -1;  // 下载邮箱密码 请求
	private int request2 = -1; // 提交邮箱密码 请求
	/**
	 * Ids passed to showDialog; onCreateDialog builds one dialog per id and onPrepareDialog
	 * refreshes DLG_NETWORK_ERROR.
	 */
	private final int DLG_GETUSERDATA = 0;
	private final int DLG_COMMITDATA = 1;
	private final int DLG_PARSE_ERR = 2;
	private final int DLG_NETWORK_ERROR = 3;
	private final int DLG_COMMIT_SUCCESS = 4;
	private final int DLG_COMMIT_FAIL = 5;
	private Dialog dlgGetUserData;
	private Dialog dlgCommitData;
	private Dialog dlgParseErr;
	private Dialog dlgResigerOuttime;
	private Dialog dlgCommitSuccess;
	private Dialog dlgCommitFail;
	/**
	 * Message for DLG_NETWORK_ERROR, set just before that dialog is shown and applied again in
	 * onPrepareDialog because a managed dialog is built only once.
	 */
	private String network_error;
	private final int DLG_USERNAME_PROMIT =6;
	private Dialog dlgUsernamePromit;
	/**
	 * Set after any finished request; decides whether the name and password are saved across a
	 * configuration change.
	 */
	private boolean isCompleted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without the application instance the screen stays empty and no request is sent or
		// listener registered.
		if (null == App.instance) return;
		setContentView(R.layout.user_data);
		init();
		
		// Non-null only when the activity is recreated after a configuration change; the Bundle is
		// stored under UserData.class by onRetainNonConfigurationInstance.
		UiActivity.UiObject last = (UiActivity.UiObject) getLastNonConfigurationInstance();
		if (null != last)
		{
			Bundle b1;
			b1 = (Bundle) last.getObject(UserData.class);
			isCompleted = Boolean.valueOf(b1.getBoolean("isCompleted"));
			// Restoring the handles lets a response that arrives after the restart still match
			// request1 or request2 and close the right dialog.
			request1 = b1.getInt("request1");
			request2 = b1.getInt("request2");
			network_error = b1.getString("network_error");	
			if(isCompleted)  // 如果已获取或设置过邮箱密码 
			{
				userName = b1.getString("userName");
				userPassword = b1.getString("userPassword");
				editName.setText(userName);
				editPassword.setText(userPassword);
			}
		}
		else
		{	
			// The progress dialog stays up until doHttpFinish or doWhenNetworkError dismisses it,
			// or the user presses its cancel button.
			showDialog(DLG_GETUSERDATA);
			// 下载邮箱密码
			String request ="0002"; // 查询邮箱密码
			// The query carries an empty name and password; only the activity code differs from a
			// submit.
			request1 = sendMessageToServer(ID_LISTENER, "", "", request);
		}

		// Uses the same ID_LISTENER as the requests, so callbacks reach this instance, including
		// one recreated after a rotation.
		HTTPService.getService().registerListener(this, ID_LISTENER);
	}
	
    @Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Any exception from unregistering is ignored; the back-key path may already have
			// unregistered this listener.
			HTTPService.getService().unregisterListener(this);
		}
		catch (Exception e)
		{
		}
	}  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Unregistered before finishing so no later response reaches this activity.
			HTTPService.getService().unregisterListener(this);

			//返回才进入mainmenu
			Intent intent = new Intent(this,MainMenu.class);
			startActivity(intent);
			finish(); 
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;	
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Bundle data = new Bundle();
		
		data.putBoolean("isCompleted", isCompleted);
		data.putInt("request1", request1);
		data.putInt("request2", request2);
		data.putString("network_error", network_error);
		
		// Before any request has finished, the name and password are left out of the saved Bundle.
		if(isCompleted)
		{
			data.putString("userName", userName);
			data.putString("userPassword", userPassword);
		}
		
		// The Bundle is added under this class key to the UiObject returned by the base class,
		// which is what onCreate reads back.
		return ((UiActivity.UiObject) super.onRetainNonConfigurationInstance()).addObject(UserData.class, data);
	}
	
	private void init()
	{
		GDTitle title = (GDTitle) findViewById(R.id.title_user);
        title.setText(R.string.title_userdata);
        
     // 做好前一状态的保存
		String name = getText(editName, null); // 邮箱名
		String psd = getText(editPassword, null); // 密码

		// name and psd were read before these lookups: on the first call the fields are still
		// null, so getText returns the null default, and on any later call the old boxes' text is
		// copied into the new ones.
		editName = (EditText) findViewById(R.id.user_name);
		editName.setHint(R.string.hint_userdataname);
		editName.setText(name); // 显示邮箱名

		editPassword = (EditText) findViewById(R.id.user_password);
		editPassword.setHint(R.string.hint_userdatapsd);
		editPassword.setText(psd); // 显示密码

		commit = (Button) findViewById(R.id.user_commit);
		commit.setText(R.string.text_modify); // 确定
		// Every click goes through the checks in doCommitInfo; nothing is sent if a field is empty
		// or unchanged.
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doCommitInfo();
			}
		});
	}
	
	/**
	 * Returns s when box is null, else the box's current text, so init can read fields that may
	 * not be bound yet.
	 */
	private String getText(EditText box, String s) {
		return (box == null) ? s : box.getText().toString();
	}

	// 点击修改按钮
	private void doCommitInfo() {
		// Checks run in order: empty name, empty password, then both equal to the last
		// server-confirmed values, and only if all pass is a submit sent. Example: with userName
		// still null after a failed query, any non-empty pair differs and is sent.
		String editnamestr=editName.getText().toString();
		String editpasswordstr=editPassword.getText().toString();
		if(editnamestr.equals(""))
			App.getApp().showToast(Tool.getString(this, R.string.toast_nousername));
		else if(editpasswordstr.equals(""))
			App.getApp().showToast(Tool.getString(this, R.string.toast_nopsd));
		else if(editnamestr.equals(userName)&&editpasswordstr.equals(userPassword))
			App.getApp().showToast(Tool.getString(this, R.string.toast_nochanged));
		else
		{
			showDialog(DLG_COMMITDATA);
			String request = "0003";
			// The new handle replaces any earlier submit handle, so only the latest submit's
			// response is routed to parseCommitData.
			request2 = sendMessageToServer(ID_LISTENER, editName.getText().toString(), editPassword.getText().toString(), request);// 上传
		}
	}

	/**
	 * Builds the request XML, posts it and returns the handle of the queued request; flag is the
	 * activity code and name and password go into the info block as given.
	 */
	private int sendMessageToServer(final int ID, String name, String password, String flag) // 发送HTTP请求
	{
		// One-element array handed to submitUploadRequest; its first slot is read after the call
		// as the request handle, and it is 0 if nothing wrote it.
		final int[] requestId = new int[1];
		XmlSerializer serializer1 = Xml.newSerializer();

		// 实例化一个序列化工具
		StringWriter write = new StringWriter();
		try {
			serializer1.setOutput(write);
			// The GBK encoding and standalone=true are written into the XML declaration.
			serializer1.startDocument("GBK", true);
			//设备信息
			serializer1.startTag("", "opg");
			serializer1.startTag("", "activitycode");
			  serializer1.text(flag);   // 0002查询 0003提交  固定任务编号
			serializer1.endTag("", "activitycode");
			serializer1.startTag("", "processtime");
			  // The pattern yields 14 digits: year, month, day, hour, minute and second.
			  serializer1.text(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));  // 请求传送时间
			serializer1.endTag("", "processtime");
			serializer1.startTag("", "actioncode");
			  serializer1.text("0");
			serializer1.endTag("", "actioncode");
			serializer1.startTag("", "svccont");
			  serializer1.startTag("", "info");
			  		serializer1.startTag("", "udid");
			  			serializer1.text(App.getApp().getImei()); // IMEI
			  		serializer1.endTag("", "udid");
			  		serializer1.startTag("", "username");
			  			serializer1.text(name);		
			  		serializer1.endTag("", "username");
			  		serializer1.startTag("", "pwd");
			  			serializer1.text(password);		
			  		serializer1.endTag("", "pwd");
			  		serializer1.startTag("", "syscode");
			  			serializer1.text(String.valueOf(3076));
			  		serializer1.endTag("", "syscode");
			  serializer1.endTag("", "info");
			serializer1.endTag("", "svccont");
			serializer1.endTag("", "opg");
			serializer1.endDocument();
		} catch (Exception e) {
			// Serializer failures are rethrown unchecked, so they surface in the calling UI code
			// instead of as a network error dialog.
			throw new RuntimeException(e);
		}
		
		Log.i("http", "request " + flag);
		HTTPService.getService().submitUploadRequest(url, Tool.getBytes(write
				.toString()), requestId, ID, 10);
		return requestId[0];
	}
	
	// 若网络环境良好，则把从服务器获取的邮箱密码进行解析
	private void doHttpFinish(byte[] incomingMessage, int length, int hRequest, int listenerId)
	{
		Log.i("http", "response " + hRequest);
		
		// Responses are matched by handle; one that matches neither request is ignored here,
		// though onHttpRequestFinish still sets isCompleted.
		if(hRequest==request1)
		{
			// Cleared first so this handle cannot match a second time.
			request1 = -1;
			// Only the first length bytes are copied, so the parser sees exactly the response body
			// even when the buffer is larger.
			byte[] data = new byte[length];

			for (int i = 0; i < length; i++)
				data[i] = incomingMessage[i];
			parseGetUserData(data);
			dismissDialog(DLG_GETUSERDATA);
			
			// parseGetUserData sets these fields only when rsptype is ok and rspcode is 0000.
			// Otherwise they keep their earlier values, which are null on a first load, and the
			// parse-error dialog is shown.
			if(userName!=null&&userPassword!=null)
			{
				editName.setText(userName);
				editName.clearFocus();
				editPassword.setText(userPassword);
			}
			else// 邮箱密码解析失败
			{
				showDialog(DLG_PARSE_ERR);
			}
		}
		else if(hRequest==request2)  
		{
			request2 = -1;
			byte[] data = new byte[length];
			
			for (int i = 0; i < length; i++)
				data[i] = incomingMessage[i];
			
			// 1 means accepted; -1 comes from code 1009 on a non-ok reply; 0 covers anything else,
			// including XML that fails to parse.
			int flag = parseCommitData(data);//数据提交请求解析
			
			dismissDialog(DLG_COMMITDATA);
			if(flag == 1)
			{
				showDialog(DLG_COMMIT_SUCCESS);
				// On success the edited text becomes the new baseline for the unchanged check in
				// doCommitInfo, replacing whatever parseCommitData read from the reply.
				userName = editName.getText().toString();
				userPassword = editPassword.getText().toString();
			}
			else if(flag == -1)
				showDialog(DLG_USERNAME_PROMIT);
			else
				showDialog(DLG_COMMIT_FAIL);
		}
	}
	
	// 超时处理
	private void doHttpTimeOut(String error, int hRequest, int listenerId)
	{
		// Timeout and exception differ only in the message string; error and listenerId are not
		// used.
		doWhenNetworkError(Tool.getString(this, R.string.dialog_message_nettimeout),hRequest);
	}
	
	// 网络异常
	private void doHttpException(Exception e, int hRequest, int listenerId)
	{
		doWhenNetworkError(Tool.getString(this, R.string.dialog_message_netexception), hRequest);
	}
	
	/**
	 * Closes the progress dialog of whichever request failed, then shows the shared error dialog;
	 * if the handle matches neither request, only the error dialog appears.
	 */
	private void doWhenNetworkError(String err,int request)
	{
		// 关闭进度条，显示网络错误信息
		if (request == request1)
		{
			request1 = -1;
			dismissDialog(DLG_GETUSERDATA);	
		}
		else if (request == request2)
		{
			request2 = -1;
			dismissDialog(DLG_COMMITDATA);	
		}

		// Stored before showDialog so onPrepareDialog can put this text into the already-built
		// dialog.
		network_error = err;
		showDialog(DLG_NETWORK_ERROR);
	}
 
	/**
	 * Fills userName and userPassword from the first username and pwd elements when the first
	 * rsptype text is ok in any case and the first rspcode is 0000. A missing element throws into
	 * the catch and stops parsing at that point, so a field set before it keeps its new value. The
	 * return value is null on every path.
	 */
	private String parseGetUserData(byte[] array)
	{
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    try
		    {
		      DocumentBuilder builder = factory.newDocumentBuilder();
		      Document doc = builder.parse(new ByteArrayInputStream(array));
		      Element elementRoot = doc.getDocumentElement();
		      
		      NodeList nrsptype = elementRoot.getElementsByTagName("rsptype");
		      
		      String nodeValue = nrsptype.item(0).getFirstChild().getNodeValue();
		      if(nodeValue.equalsIgnoreCase("ok"))
		      {
		    	  NodeList nrspcode = elementRoot.getElementsByTagName("rspcode");

		          // An rspcode element with no child yields the empty default and fails the 0000
		          // check.
		          nodeValue = getNodeValue(nrspcode.item(0).getFirstChild(),"");

		    	  if(nodeValue.equalsIgnoreCase("0000"))
		    	  {
		    		  NodeList nUsername = elementRoot.getElementsByTagName("username");
		    		  userName = getNodeValue(nUsername.item(0)
		    				  .getFirstChild(), "");
		    		  
		    		  NodeList nPwd = elementRoot.getElementsByTagName("pwd");
		    		  userPassword = getNodeValue(nPwd.item(0)
		    				  .getFirstChild(), "");	    		  
		    	  }   	    	  
		      }
		      
		    }
		    catch (Exception ex)
		    {
		      return null;
		    }
		    
		    return null;
	}

	/**
	 * Returns the node's value, or the given default when the node is null, as for an empty
	 * element with no first child.
	 */
	private String getNodeValue(Node node, String aultText)
	{
	    String nodeValue = aultText;
	    
	    if(node!=null)
	    	nodeValue = node.getNodeValue();
	    
	    return nodeValue;
	}
	
	// 数据提交请求解析
	private int parseCommitData(byte[] array)
	{
		// Stays 0 for a non-ok reply whose code is not 1009, and for any exception while parsing.
		int flag = 0;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    try
	    {
	      DocumentBuilder builder = factory.newDocumentBuilder();
	      Document doc = builder.parse(new ByteArrayInputStream(array));
	      Element elementRoot = doc.getDocumentElement();
	      
	      NodeList nrsptype = elementRoot.getElementsByTagName("rsptype");
	      
	      // The first rsptype element must exist and have a child; otherwise the exception leaves
	      // flag at 0.
	      String nodeValue = nrsptype.item(0).getFirstChild().getNodeValue();
	      if(nodeValue.equalsIgnoreCase("ok"))
	      {
	    	  NodeList nrspcode = elementRoot.getElementsByTagName("rspcode");

	          nodeValue = getNodeValue(nrspcode.item(0).getFirstChild(),"");

	    	  if(nodeValue.equalsIgnoreCase("0000"))
	    	  {
	    		  // A successful reply also updates userName and userPassword, though doHttpFinish
	    		  // then overwrites them with the edited text.
	    		  NodeList nUsername = elementRoot.getElementsByTagName("username");
	    		  userName = getNodeValue(nUsername.item(0)
	    				  .getFirstChild(), "");
	    		  
	    		  NodeList nPwd = elementRoot.getElementsByTagName("pwd");
	    		  userPassword = getNodeValue(nPwd.item(0)
	    				  .getFirstChild(), "");
	    		  
	    		  flag = 1;  // 提交邮箱密码成功
	    	  }		    	  
	    	  else
	    		  flag = 0;   // 提交未成功
	      }
	      else
	      {
	    	  // On a non-ok reply the code is still read; 1009 maps to -1, which doHttpFinish
	    	  // turns into DLG_USERNAME_PROMIT.
	    	  NodeList nrspcode = elementRoot.getElementsByTagName("rspcode");

	          nodeValue = getNodeValue(nrspcode.item(0).getFirstChild(),"");
	          
	    	  if(nodeValue.equalsIgnoreCase("1009"))
	    		  flag = -1;
	      }
	      
	    }
	    catch (Exception ex)
	    {
	    }
		return flag;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Runs once per id while the activity keeps the managed dialog, so later showDialog calls
		// reuse that instance; an unknown id returns null.
		Dialog dialog = null;
		
		switch (id)
		{
			case DLG_GETUSERDATA:
				dlgGetUserData = new Dialog(UserData.this);
				Dialog pd = dlgGetUserData;
				pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd.setContentView(R.layout.progress_dlg);
				TextView textView = (TextView) pd.findViewById(R.id.message);
				textView.setText(R.string.dialog_message_gettinguserdata);
				// Back cannot cancel it, so the only ways out are the cancel button or a callback
				// that dismisses it.
				pd.setCancelable(false);// 屏蔽返回键		
				Button cancel = (Button) pd.findViewById(R.id.button_cancel);
				cancel.setVisibility(View.VISIBLE);
				cancel.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Dismisses the dialog and cancels the pending query; onHttpTaskCanceled
						// does nothing, so no error dialog follows.
						UserData.this.dismissDialog(DLG_GETUSERDATA);
						HTTPService.getService().cancelRequest(request1);
					}
				});
				dialog = pd;
				break;
				
			case DLG_COMMITDATA:
				dlgCommitData= new Dialog(UserData.this);
				Dialog cd = dlgCommitData;
				cd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				cd.setContentView(R.layout.progress_dlg);
				TextView textView1 = (TextView) cd.findViewById(R.id.message);
				textView1.setText(R.string.dialog_message_commituserdata);
				cd.setCancelable(false);// 屏蔽返回键					
				Button cancel1 = (Button) cd.findViewById(R.id.button_cancel);
				cancel1.setVisibility(View.VISIBLE);
				cancel1.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						UserData.this.dismissDialog(DLG_COMMITDATA);
						HTTPService.getService().cancelRequest(request2);
					}
				});
				dialog = cd;
				break;
				
			case DLG_PARSE_ERR:
				// This alert and those below have an OK button with an empty handler; pressing it
				// only closes the dialog.
				dlgParseErr = new AlertDialog.Builder(UserData.this)  
								.setIcon(R.drawable.alert_dialog_icon)
				 				.setTitle(R.string.alert_dialog_title)
				 				.setMessage(R.string.dialog_message_parseuserdatafail)
				 				.setCancelable(false)// 屏蔽返回键
				 				.setPositiveButton(R.string.alert_dialog_ok,
				 					new DialogInterface.OnClickListener()
				 					{
				 						public void onClick(DialogInterface dialog, int whichButton)
				 						{
				 						}
				 					}
				 				)
				 				.create(); //创建Dialog
				dialog = dlgParseErr;
				break;
				
			case DLG_NETWORK_ERROR:
				// The message given here applies only when the dialog is created; onPrepareDialog
				// updates it for every later show.
				dlgResigerOuttime = new AlertDialog.Builder(UserData.this)  
								.setIcon(R.drawable.alert_dialog_icon)
				 				.setTitle(R.string.register_titile)
				 				.setMessage(network_error)
				 				.setPositiveButton(R.string.alert_dialog_ok,
				 					new DialogInterface.OnClickListener()
				 					{
				 						public void onClick(DialogInterface dialog, int whichButton)
				 						{
				 						}
				 					}
				 				)
				 				.create(); //创建Dialog
				dialog = dlgResigerOuttime;
				break;
				
			case DLG_COMMIT_SUCCESS:
				dlgCommitSuccess = new AlertDialog.Builder(UserData.this)  
								.setIcon(R.drawable.alert_dialog_icon)
				 				.setTitle(R.string.alert_dialog_title)
				 				.setMessage(R.string.dialog_message_modifysucess)
				 				.setCancelable(false)// 屏蔽返回键
				 				.setPositiveButton(R.string.alert_dialog_ok,
				 					new DialogInterface.OnClickListener()
				 					{
				 						public void onClick(DialogInterface dialog, int whichButton)
				 						{
				 						}
				 					}
				 				)
				 				.create(); //创建Dialog
				dialog = dlgCommitSuccess;
				break;
				
			case DLG_COMMIT_FAIL:
				dlgCommitFail = new AlertDialog.Builder(UserData.this)  
								.setIcon(R.drawable.alert_dialog_icon)
				 				.setTitle(R.string.alert_dialog_title)
				 				.setMessage(R.string.dialog_message_modifyfail)
				 				.setCancelable(false)// 屏蔽返回键
				 				.setPositiveButton(R.string.alert_dialog_ok,
				 					new DialogInterface.OnClickListener()
				 					{
				 						public void onClick(DialogInterface dialog, int whichButton)
				 						{
				 						}
				 					}
				 				)
				 				.create(); //创建Dialog
				dialog = dlgCommitFail;
				break;
			case DLG_USERNAME_PROMIT:
				dlgUsernamePromit = new AlertDialog.Builder(UserData.this)  
					.setIcon(R.drawable.alert_dialog_icon)
			 		.setTitle(R.string.alert_dialog_title)
			 		.setMessage(R.string.dialog_message_user_exist)
			 		.setCancelable(false)// 屏蔽返回键
			 		.setPositiveButton(R.string.alert_dialog_ok,
			 			new DialogInterface.OnClickListener()
			 				{ public void onClick(DialogInterface dialog, int whichButton)
			 					{
			 					}
			 				}
			 		)
			 		.create();
				dialog = dlgUsernamePromit;
				break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Only the network error dialog has text that changes between shows.
		if (id == DLG_NETWORK_ERROR)
			((AlertDialog) dialog).setMessage(network_error);
	}

	@Override
	public void onHttpException(Exception e, int hRequest, int listenerId) {
		doHttpException(e, hRequest, listenerId);
	}

	@Override
	public void onHttpRequestByteReceived(int dwTotalBytes, int hRequest,
			int listenerId) {
	}

	@Override
	public void onHttpRequestFinish(byte[] incomingMessage, int length, int hRequest, int listenerId) {
		doHttpFinish(incomingMessage, length, hRequest, listenerId);
		// Set after handling any response, so from then on the name and password are kept across a
		// configuration change.
		isCompleted = true;
	}

	/**
	 * Nothing to do here because the cancel buttons have already dismissed their dialogs.
	 */
	@Override
	public void onHttpTaskCanceled(byte[] incomingMessage, int length, int hRequest, int listenerId) {
	}

	@Override
	public void onHttpTimeOut(String error, int hRequest, int listenerId) {
		doHttpTimeOut(error, hRequest, listenerId);
		
	}
}
