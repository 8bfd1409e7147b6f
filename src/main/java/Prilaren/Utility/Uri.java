/*
 * Splits an address into host part, path segments and query, parsing once in the constructor;
 * createQueryTable then turns the query into a QueryTable.
 */
package Prilaren.Utility;

import java.io.IOException;

public class Uri{
	/**
	 * Text up to, but not including, the first '/' or '?' after "://"; it stays null when the address has
	 * no "://".
	 */
	public String HostPart; 
	 
	public String[] Fragment; 

	public String Query;
	public String Source;

	Uri(String address){
		Source = address;
		parse();
	}
	public QueryTable createQueryTable(){
		QueryTable htable = new QueryTable();
 		// Pairs without '=' or with an empty name are skipped, and a pair whose value fails to
 		// decode is dropped.
 		String[] param_list = StringUtility.split(Query,'&');
 		for(int ii=0; ii<param_list.length; ii++){
 			   int idx = param_list[ii].indexOf('=');
 			   if (idx > 0){
 				    String name = param_list[ii].substring(0,idx);
 				    String value = param_list[ii].substring(idx+1);
 					try {
 	 					value = HttpUtility.UrlDecode(value);
 	 					htable.add(name,value);
					} catch (IOException e) {
					}
 			   }
		}
 		htable.finish();
		return htable;
	}
	private void parse(){
		int first = 0;
		int idx = -1;
		idx = Source.indexOf("://");
		if (idx >= 0){
			first = Source.indexOf("/", idx + 3);
			int qmark = Source.indexOf('?', idx + 3);
			if (qmark >= 0 && (first < 0 || qmark < first)){
				HostPart = Source.substring(0, qmark);
				Fragment = new String[0];
				Query = Source.substring(qmark+1);
				return;
			}
			if (first < 0){
				HostPart = Source;
				Fragment = new String[0];
				Query = "";
				return;
			}
			HostPart = Source.substring(0, first);
			first++;
		}

		int last = Source.indexOf('?',first);
		if (last >= 0){
			Query = Source.substring(last+1);
		}else{
			last = Source.length();
			Query = "";
		}

		Fragment = StringUtility.split(Source.substring(first,last),'/');
	}
}
