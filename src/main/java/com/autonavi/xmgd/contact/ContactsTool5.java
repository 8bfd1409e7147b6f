/*
 * Implements the contact-field operations on ContactsContract, storing the field name and two
 * coordinate strings in the data_sync1, data_sync2 and data_sync3 columns. These columns belong to
 * a contact's structured-name data row. Adding and deleting look up a contact by exact display
 * name, take the first match's id, and update that row. Listing queries structured-name rows whose
 * data_sync1 equals the group name, then looks up each one's phone number through the Contacts and
 * Phone tables. Deleting blanks the three columns with empty strings rather than removing any row.
 */
package com.autonavi.xmgd.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactsTool5 extends ContactsTool{
    /**
     * Tags the first contact whose display name equals s_findName; the labelled do-while(false)
     * lets the method stop early through break when no contact matches.
     */
    public void addContactFieldSdk(ContentResolver resolver, String s_findName, String s_fieldName, String s_CoordX, String s_CoordY)
    {
        Cursor cur = null;
        ContentValues  values = new ContentValues();

        String s_rawContactID = null;
        beginWrite: do
        {
            Uri uri = ContactsContract.Data.CONTENT_URI; 
            cur = resolver.query(uri,               // URI
            		            null,    
            		            ContactsContract.Contacts.DISPLAY_NAME + " =? AND " + ContactsContract.Data.MIMETYPE + " = '"
            		            + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'",       // selection
                                new String[] {s_findName},      // match name 
                                null);    // default order
            if (cur.moveToFirst())
            {
            	// The raw_contact_id read from the structured-name data row is used below as the
            	// raw_contact_id value of both the written values and the row filter.
            	s_rawContactID = cur.getString(cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            }
            
            cur.close();
            cur = null;
            if (s_rawContactID == null)
            {
                break beginWrite;
            }
            // These two values equal the row filter's own conditions, so writing them leaves the
            // row's raw contact id and mimetype as they were.
            values.put(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, s_rawContactID);
            values.put(ContactsContract.Contacts.Data.MIMETYPE, 
            		ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE); // 内容类型

            // A null field name means nothing is written.
            if (null != s_fieldName)
            {
                values.put("data_sync1", s_fieldName);
                values.put("data_sync2", s_CoordX);
                values.put("data_sync3", s_CoordY);
                
                // The filter limits the update to that raw contact's structured-name row;
                // getNaviContacts and deleteContactFieldName read the same three sync columns
                // back.
                resolver.update(ContactsContract.Data.CONTENT_URI, values, "raw_contact_id=" + s_rawContactID + 
                		" AND mimetype= '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", 
                		null);
                values.clear();
            }
        } while (false);
    }
    
    /**
     * Returns one entry per structured-name row whose data_sync1 equals groupName, or an empty
     * list when no row matches.
     */
    public ArrayList<GDContactInfo> getNaviContacts(ContentResolver resolver, String groupName) {
    	ArrayList<GDContactInfo> resultlList = new ArrayList<GDContactInfo>();
		
		Cursor cur = null;
  		String s_selection = ContactsContract.Data.MIMETYPE + 
  		" = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
  		+ "' AND data_sync1=?";
  		
  		cur = resolver.query(ContactsContract.Data.CONTENT_URI, 
          	                 null, 
          	                 s_selection, new String[]{ groupName }, null);
  		
  		if(cur.moveToFirst())
  		{
  			// The display-name column index is looked up once and reused for every row of the
  			// cursor.
  			int index_name = cur.getColumnIndex(
  					ContactsContract.Contacts.DISPLAY_NAME);
  			
  			do
  			{
  				String s_diplayName = cur.getString(
  						index_name);	// 联系人名称
  				
  				String coordX = cur.getString(
  						cur.getColumnIndex("data_sync2"));	// coordx		
  				
  				String coordY = cur.getString(
  						cur.getColumnIndex("data_sync3"));	// coordy
  				
  				// The phone number is found by display name, not by the row's own contact id.
  				// Every contact with that name is checked, and when several have numbers, the one
  				// checked last is kept.
  				Cursor cur2 = resolver.query(ContactsContract.Contacts.CONTENT_URI, 
  						null, 
  						ContactsContract.Contacts.DISPLAY_NAME + " =?", 
  						new String[]{ s_diplayName },
  						null);
  				String phoneNum = null; 
  				if(cur2.moveToFirst())
  				{
  					int colId = cur2.getColumnIndex(ContactsContract.Contacts._ID);
  					int colHasPhone = cur2.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
  					do
					{
  						String id = cur2.getString(
  								colId);	// 取contact_id
  						int hasPhone = cur2.getInt(colHasPhone);
  						
  						// HAS_PHONE_NUMBER above zero gates the Phone query, and only the first
  						// number of each contact is read.
  						if(hasPhone > 0)
  						{
  							Cursor phones = resolver.query(
  	  	  						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
  	  	  						null,
  	  	  						"contact_id = " + id,
  	  	  						null,
  	  	  						null);
  							if (phones.moveToFirst())
  	  						{
  	  	    		            //取出电话号码
  	  	    		            phoneNum = phones.getString(phones.getColumnIndex(
  	  	    		            		ContactsContract.CommonDataKinds.Phone.NUMBER));
  	  	  						}
  							phones.close();
  						}
					}while(cur2.moveToNext());
  				}
  				cur2.close();
  				
  				GDContactInfo gdci = new GDContactInfo();
  				gdci.setContactName(s_diplayName);
  				gdci.setContactPhoneNum(phoneNum);
  				gdci.setCoordX(coordX);
  				gdci.setCoordY(coordY);
  				resultlList.add(gdci);

  				
  			}while(cur.moveToNext());
  		}
  		cur.close();
  		cur = null;
		return resultlList;
	}
    
    /**
     * Clears the tag of the first contact named s_findName, but only when its stored data_sync1
     * equals s_fieldName exactly. Any mismatch or missing row leaves the once-through block
     * through break, without writing anything.
     */
    public void deleteContactFieldName (ContentResolver resolver, String s_findName, String s_fieldName)
    {
        Cursor cur = null;
        ContentValues  values = new ContentValues();

        String s_rawContactID = null;
        beginWrite: do
        {
            Uri uri = ContactsContract.Data.CONTENT_URI; // URI
            cur = resolver.query(uri,               // URI
            		            null,    
            		            ContactsContract.Contacts.DISPLAY_NAME + " =? AND " + ContactsContract.Data.MIMETYPE + " = '"
            		            + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'",       // selection
                                new String[] {s_findName},      // match name 
                                null);    // default order
            
            if (cur.moveToFirst())
            {
            	s_rawContactID = cur.getString(cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            }
            
            cur.close();
            cur = null;

            if (s_rawContactID == null)
            {
                break beginWrite;
            }
           
            

            // Reads the current tag from the same structured-name row that addContactFieldSdk
            // writes.
            cur = resolver.query(ContactsContract.Data.CONTENT_URI, 
            		                 null, 
            		                 "raw_contact_id=" + s_rawContactID + 
            		                 " AND mimetype= '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", 
            		                 null, null);
        	String s1 = null;
        	if(cur.moveToFirst())
        	{
        		s1 = cur.getString(
        				cur.getColumnIndex("data_sync1"));
        		cur.close();
        		// A different stored tag leaves the contact unchanged.
        		if(s1 == null || !s1.equals(s_fieldName))
        		{
        			break beginWrite;
        		}
        	}
        	else
        	{
        		cur.close();
        		break beginWrite;
        	}

            values.put(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, s_rawContactID);
            values.put(ContactsContract.Contacts.Data.MIMETYPE, 
            		ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE); // 内容类型

            // Empty strings, not nulls, replace the tag and both coordinates, so a later
            // getNaviContacts call with the old group name no longer matches this row.
            values.put("data_sync1", "");
            values.put("data_sync2", "");
            values.put("data_sync3", "");
                
            resolver.update(ContactsContract.Data.CONTENT_URI, values, "raw_contact_id=" + s_rawContactID + 
                		" AND mimetype= '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", 
            		null);
        } while (false);
    }
}
