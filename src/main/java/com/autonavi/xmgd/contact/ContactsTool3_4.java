/*
 * Implements the contact-field operations on the older Contacts provider, storing the data in a
 * person's organization rows. The label column holds the field name, the company column the X
 * coordinate and the title column the Y coordinate. Adding and deleting first find a person by
 * exact name and take the first match. They then scan that person's organization labels before
 * touching any row. Listing works the other way round, from organization rows with a given label
 * to each person's name and first phone number.
 */
package com.autonavi.xmgd.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import java.util.ArrayList;

public class ContactsTool3_4 extends ContactsTool{

	/**
	 * Writes the field onto the first person whose name equals s_findName; nothing is written when
	 * no person matches or s_fieldName is null.
	 */
	public void addContactFieldSdk(ContentResolver resolver, String s_findName, String s_fieldName, String s_CoordX, String s_CoordY)
    {
        ContentValues  values = new ContentValues();
        
        String s_id = null;
        String s_orgnizationId = null;
        Uri uri = null;
        StringBuffer sb = new StringBuffer();
        Cursor cur_orgs = null;
        Cursor cur = resolver.query(Contacts.People.CONTENT_URI,
        		null,                
        		"name" + " =?", 
        		new String[]{s_findName}, 
        		null);

        if (cur.moveToFirst())
        {
            s_id = cur.getString(cur.getColumnIndex(Contacts.People._ID));
        }
        
        // The person's row URI is the base for the organizations sub-directory that is queried
        // below.
        if(s_id != null)
        {
        	uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long.parseLong(s_id)); 
        }
       
        cur.close();
        if(uri != null)
        {
        	Uri uriOrg = Uri.withAppendedPath(uri, Contacts.Organizations.CONTENT_DIRECTORY);
        
        	cur_orgs = resolver.query(uriOrg, null, null, null, null);
    		if(s_fieldName == null)
    		{
    			cur_orgs.close();
    		}
    		else
    		{
    			if (cur_orgs.moveToFirst())
	    		{
	    			// Joins every label of this person into one buffer, so the check below is a
	    			// substring test over all labels run together.
	    			do
	    			{
	    				String s = cur_orgs.getString(cur_orgs.getColumnIndex(Contacts.Organizations.LABEL));
	    				sb.append(s);		  
	    			}while(cur_orgs.moveToNext());
	    		}
	    		cur_orgs.close();
    			
    			// When the person already has a row with this label, that row gets fresh
    			// coordinates and is marked primary. Otherwise a new custom-type row is inserted,
    			// so a repeated add updates the row instead of adding another.
    			if((sb.indexOf(s_fieldName) != -1))
    			{
    				uriOrg = Uri.withAppendedPath(uri, Contacts.Organizations.CONTENT_DIRECTORY);
    				// Only the first row whose label equals the field name exactly is taken; its
    				// id selects the row to update.
    				cur_orgs = resolver.query(uriOrg, null, Contacts.Organizations.LABEL + "=?", new String[]{s_fieldName}, null);
    				if(cur_orgs.moveToFirst())
    				{
    					s_orgnizationId = cur_orgs.getString(cur_orgs.getColumnIndex(Contacts.Organizations._ID));
    					}	    			
    				cur_orgs.close();
    			}
    			if(s_orgnizationId != null)
    			{
    				values.put(Contacts.Organizations._ID, s_orgnizationId);
    				
    	    		values.put(Contacts.Organizations.ISPRIMARY, 1);
    	    		values.put(Contacts.Organizations.LABEL, s_fieldName);
    	    		values.put(Contacts.Organizations.COMPANY, s_CoordX);
    	    		values.put(Contacts.Organizations.TITLE, s_CoordY);
    	    		values.put(Contacts.Organizations.TYPE, Contacts.Organizations.TYPE_CUSTOM);

	    			resolver.update(Contacts.Organizations.CONTENT_URI, values, Contacts.Organizations._ID + "=?",new String[]{s_orgnizationId});
    			}else
    			{
	        		values.put(Contacts.Organizations.LABEL, s_fieldName);
	        		values.put(Contacts.Organizations.COMPANY, s_CoordX);
	        		values.put(Contacts.Organizations.TITLE, s_CoordY);
	        		values.put(Contacts.Organizations.TYPE, Contacts.Organizations.TYPE_CUSTOM);
		        	resolver.insert(uriOrg, values);
    			}
    		
    		}
        }
    }
	
	/**
	 * Collects one contact per organization row labelled groupName, returning an empty list when
	 * no row has that label.
	 */
	public ArrayList<GDContactInfo> getNaviContacts(ContentResolver resolver, String groupName) {
		ArrayList<GDContactInfo> resultlList = new ArrayList<GDContactInfo>();
		long l_id = 0;
		Cursor cur = resolver.query(Contacts.Organizations.CONTENT_URI,
				null,
				Contacts.Organizations.LABEL + " =?",
				new String[] { groupName }, 
				null);
		if (cur.moveToFirst()) {
			do {
				// PERSON_ID links the organization row to its person; the coordinates are read
				// from the company and title columns, where addContactFieldSdk stores them.
				l_id = cur.getLong(cur
						.getColumnIndex(Contacts.Organizations.PERSON_ID));
				String coordX = cur.getString(cur
						.getColumnIndex(Contacts.Organizations.COMPANY));
				String coordY = cur.getString(cur
						.getColumnIndex(Contacts.Organizations.TITLE));

				String s_projection[] = new String[] { Contacts.People.NAME };
				Uri uri1 = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, l_id);
				Cursor cur_People = resolver.query(uri1, s_projection, null,null,null);

				// A row whose person cannot be read by this id adds nothing to the result.
				if (cur_People.moveToFirst()) {
					String s_name = cur_People.getString(cur_People.getColumnIndex(Contacts.People.NAME));

					Uri uri_phones = Contacts.Phones.CONTENT_URI;
					// Phones are matched by person id and only the first number is kept; phones
					// stays null when the person has none.
					String s_selection = Contacts.Phones.PERSON_ID + "="
							+ String.valueOf(l_id);
					Cursor cur_Phones = resolver.query(uri_phones,
							null,
							s_selection, 
							null, 
							null);

					String phones = null;
					if (cur_Phones.moveToFirst()) {
						phones = cur_Phones.getString(cur_Phones
								.getColumnIndex(Contacts.Phones.NUMBER));

					}
					cur_Phones.close();
					GDContactInfo gvpi = new GDContactInfo();
					gvpi.setContactName(s_name);
					gvpi.setCoordX(coordX);
					gvpi.setCoordY(coordY);
					gvpi.setContactPhoneNum(phones);
					resultlList.add(gvpi);
				}
				cur_People.close();
			} while (cur.moveToNext());
		}
		cur.close();
		return resultlList;
	}
	
	/**
	 * Removes the organization row labelled s_fieldName from the first person named s_findName;
	 * the labelled do-while(false) block runs exactly once.
	 */
	public void deleteContactFieldName (ContentResolver resolver, String s_findName, String s_fieldName)
    {
        Uri    uri = null;
        
        String s_id = null;
        String s_orgnizationId = null;
        beginDelete: do
        {
            Cursor cur = resolver.query(Contacts.People.CONTENT_URI, null, "name =?", 
            		new String[]{s_findName}, null);
            // Take the first one  
            if (cur.moveToFirst())
            {
                s_id = cur.getString(cur.getColumnIndex(Contacts.People._ID));
            }

            if(s_id != null)
            {
            	uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long.parseLong(s_id)); 
            }
           
            cur.close();
            if(uri != null)
            {
            	Uri uriOrg = Uri.withAppendedPath(uri, Contacts.Organizations.CONTENT_DIRECTORY);
          
            	Cursor cur_orgs = resolver.query(uriOrg, 
            			null, 
            			null,
            			null, 
            			null);
            	
            	StringBuffer sb = new StringBuffer();
        		if(cur_orgs.moveToFirst())
        		{
        			do
        			{
        				String s = cur_orgs.getString(cur_orgs.getColumnIndex(
        						Contacts.Organizations.LABEL));
        				sb.append(s);		  
        			}while(cur_orgs.moveToNext());
        		}
        		cur_orgs.close();
        		// Applies the same joined-label substring check as addContactFieldSdk; only when
        		// it passes is the exact-label row looked up and deleted by its id.
        		if((sb.indexOf(s_fieldName) != -1))
        		{
        			uriOrg = Uri.withAppendedPath(uri, Contacts.Organizations.CONTENT_DIRECTORY);
    				cur_orgs = resolver.query(uriOrg, null, Contacts.Organizations.LABEL + "=?", new String[]{s_fieldName}, null);

    				if(cur_orgs.moveToFirst())
    				{
    					s_orgnizationId = cur_orgs.getString(

    							cur_orgs.getColumnIndex(Contacts.Organizations._ID));
    				}
    				cur_orgs.close();
    				if(s_orgnizationId != null)
    				{
            	// The delete targets the organization row's own URI, not the person's
            	// sub-directory.
            	uri = ContentUris.withAppendedId(

            			Contacts.Organizations.CONTENT_URI, Long.parseLong(s_orgnizationId));
            	resolver.delete(uri, null, null);
    				}
        		}
            }
        } while(false);
    }
}
