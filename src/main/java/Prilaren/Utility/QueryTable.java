/*
 * Holds query parameters as a name mapped to its list of values. Values are gathered with add,
 * then finish replaces each Vector with a String array. get and getList cast to String[], so they
 * work only after finish has run.
 */
package Prilaren.Utility;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class QueryTable{
	private Hashtable<String,Object> m_htable=new Hashtable<String,Object>();

	QueryTable(){
	}
	public String get(String name){
		String[] list=(String[])m_htable.get(name);
		if (null==list){		
			return null;	
		}else{
			// Returns the first value added for the name; a repeated name keeps its later values
			// only in getList.
			return list[0];
		}
	}
	public String[] getList(String name){
		return ((String[])m_htable.get(name));		 
	}
	void add(String name,String value){ 
		Vector<String> v=(Vector<String>)m_htable.get(name);
		if (null==v){
			v=new Vector<String>();
			m_htable.put(name,v);
		}
		v.addElement(value);		 
	}
	void finish(){		
		Enumeration<String> e=m_htable.keys();
		while(e.hasMoreElements()){
			String key=e.nextElement();
			Vector<String> v=(Vector<String>)m_htable.get(key);
			String[] v2=new String[v.size()];
			v.copyInto(v2);
			m_htable.put(key, v2);
		}		
	}
}
