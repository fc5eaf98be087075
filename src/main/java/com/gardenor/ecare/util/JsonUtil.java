/*
 * Turns JSON reply strings from the server into the app's entity objects and lists. Every method
 * builds its own JSONObject from the string it is given, so the class keeps no state and its
 * methods can be called in any order. Most list methods walk "result" only when "code" is 0, while
 * the three Termina info and location methods require a non-empty "result" instead. JSONExceptions
 * are caught and printed, and whatever was built up to that point is returned, so callers may get
 * an empty or partly filled list. AddDevice and Result extract only the code, and the
 * single-object getters may return a Termina or Version that is only partly filled.
 */
package com.gardenor.ecare.util;

import com.gardenor.ecare.entity.Alarm;
import com.gardenor.ecare.entity.SafeZoom;
import com.gardenor.ecare.entity.Termina;
import com.gardenor.ecare.entity.TraceTermina;
import com.gardenor.ecare.entity.Update;
import com.gardenor.ecare.entity.Version;
import com.gardenor.ecare.entity.WhiteNumber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	//获取终端列表(是否管理员,终端id,用户终端id)
	public ArrayList<Termina> Terminallist(String jsonString){

		// Created before parsing, so it is returned empty when the string is not valid JSON or
		// when code is not 0.
		ArrayList<Termina>terminaList=new ArrayList<Termina>();
		try {
			JSONObject root=new JSONObject(jsonString);
			// optInt yields 0 when "code" is absent or not numeric, so a reply with no code takes
			// the success branch.
			int code=root.optInt("code");
			String result= root.optString("result");
			if(code==0){
				 // getJSONArray throws if "result" is missing or is not an array, which lands in
				 // the catch and returns the empty list.
				 JSONArray dataJsonArr = root.getJSONArray("result");		
                JSONObject TerminalJson=null;
				for(int i=0;i<dataJsonArr.length();i++)
				{
					   // If an element lacks isowner, terminalid or userterminalid, the getter
					   // throws and the loop stops with the earlier entries kept. For example, a
					   // three-item array whose second item lacks terminalid yields a one-item
					   // list.
					   TerminalJson = (JSONObject) dataJsonArr.opt(i); 
					   Termina termina=new Termina();
					   termina.setIsowner(TerminalJson.getInt("isowner"));
					   termina.setTerminalid(TerminalJson.getString("terminalid"));
					   termina.setUserterminalid(TerminalJson.getString("userterminalid"));
					   terminaList.add(termina);      
				}
			
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return terminaList;
		
	}
	
	//查询亲情号码
	public ArrayList<String> FamilyNumber(String jsonString){
		
		ArrayList<String>numList=new ArrayList<String>();
	try {
		JSONObject root=new JSONObject(jsonString);
		int code=root.optInt("code");
		String result=root.optString("result");
		if(code==0){
			// optString returned result as JSON text, which is parsed again here into an object;
			// an array or a plain string throws at this point.
			JSONObject resultJson=new JSONObject(result);
			  // The numbers are added in order from family1 to family4. If family3 is missing,
			  // getString throws after two adds and a two-item list is returned.
			  String family1=resultJson.getString("family1");   numList.add(family1);
			  String family2=resultJson.getString("family2");   numList.add(family2);
			  String family3=resultJson.getString("family3");   numList.add(family3);
			  String family4=resultJson.getString("family4");   numList.add(family4);		
		}
		
	} catch (JSONException e) {
		
		e.printStackTrace();
	}
		return numList;
		
	}
	
	
	public ArrayList<String> MonitorNumber(String jsonString){
		
		ArrayList<String>monitorList=new ArrayList<String>();
		   try {
			JSONObject root=new JSONObject(jsonString);
			int code=root.optInt("code");
			String result= root.optString("result");
			if(code==0)
			{
				 // Same array walk as Terminallist, but each entry contributes only its
				 // monitornumber string, and a missing one ends the walk.
				 JSONArray dataJsonArr = root.getJSONArray("result");		
                 JSONObject TerminalJson=null;
				for(int i=0;i<dataJsonArr.length();i++)
			     {
				      TerminalJson = (JSONObject) dataJsonArr.opt(i); 
					  String monitornumber=TerminalJson.getString("monitornumber");
					  monitorList.add(monitornumber);
			
			     }
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		   		   
		   return monitorList;
		
	}
	
	//查询安全区域列表
	public ArrayList<SafeZoom> Safezoomlist(String jsonString){
	
		  ArrayList<SafeZoom>zoomList=new ArrayList<SafeZoom>();
		  try{
			  JSONObject root=new JSONObject(jsonString);
			  int code=root.optInt("code");
			  String result= root.optString("result");
				if(code==0)
				{
					 JSONArray dataJsonArr = root.getJSONArray("result");		
	                 JSONObject zoomJson=null;
					for(int i=0;i<dataJsonArr.length();i++)
				     {
						  SafeZoom safezoom=new SafeZoom();
						  // Each array entry becomes one SafeZoom. Every key is required, and
						  // relationId is read with a capital I, unlike the other keys.
						  zoomJson = (JSONObject) dataJsonArr.opt(i);
						  safezoom.setFencingdesc(zoomJson.getString("fencingdesc"));
						  safezoom.setFencingid(zoomJson.getString("fencingid"));
						  safezoom.setFencingname(zoomJson.getString("fencingname"));
						  safezoom.setFengcingtype(zoomJson.getInt("fencingtype"));
						  safezoom.setNotice(zoomJson.getInt("notice"));
					      safezoom.setRelationid(zoomJson.getString("relationId"));
					      zoomList.add(safezoom);
					  
				     }
				}
			  
		  }catch(JSONException jsonexc){
		
		  jsonexc.printStackTrace();
            }
	
         return zoomList;
	}
	
	//终端注册
	public int AddDevice(String jsonString){
		
		// The value stays -1 only when the string cannot be parsed; a parsed reply without "code"
		// gives 0.
		int code=-1;
		try {
			 JSONObject root=new JSONObject(jsonString);
			 code=root.optInt("code");
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return code;
	}
	
	public ArrayList<String> SosNumber(String jsonString){
		
		ArrayList<String>sosList=new ArrayList<String>();
		
		  try {
			JSONObject root=new JSONObject(jsonString);
			int code=root.optInt("code");
			String result=root.optString("result");
			if(code==0)
			{
				// Same shape as FamilyNumber but with keys sos1 to sos4; a missing key ends the
				// list early.
				JSONObject resultJson=new JSONObject(result);
				  String family1=resultJson.getString("sos1");   sosList.add(family1);
				  String family2=resultJson.getString("sos2");   sosList.add(family2);
				  String family3=resultJson.getString("sos3");   sosList.add(family3);
				  String family4=resultJson.getString("sos4");   sosList.add(family4);		
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return sosList;
		
	}
	
	//查询白名单列表
	public ArrayList<WhiteNumber> WhilteNumber(String jsonString){
		 
		 ArrayList<WhiteNumber>uList=new ArrayList<WhiteNumber>();
		 
		 try{
			 JSONObject root= new JSONObject(jsonString);
			 int code=root.optInt("code");
			 String result=root.optString("result");
			 if(code==0)
			 {
				 JSONArray dataJsonArr = root.getJSONArray("result");		
                 JSONObject udataJsonArr=null;
		    		for(int i=0;i<dataJsonArr.length();i++)
				    {
				      // Each entry needs both phonenumber and phoneid; if either is missing, the
				      // walk ends with the entries added so far.
				      udataJsonArr = (JSONObject) dataJsonArr.opt(i);
					  WhiteNumber unum=new WhiteNumber();
					  unum.setPhonenumber(udataJsonArr.getString("phonenumber"));
					  unum.setPhoneid(udataJsonArr.getString("phoneid"));
					  uList.add(unum);	
			
				    }
			 }			 
		 }catch(JSONException e){
			 
			 e.printStackTrace();
		 }
		 return uList;
	}

	//查询闹钟
	public ArrayList<Alarm> AlarmList(String jsonString){
		 
		 ArrayList<Alarm>lList=new ArrayList<Alarm>();
		 try {
		       JSONObject  root=new JSONObject(jsonString);
		       System.out.println("张三---闹钟返回json数据----"+jsonString.toString());
		       int code=root.optInt("code");
		       String result=root.optString("result");
		       if(code==0)
			   {

				   JSONArray dataJsonArr = root.getJSONArray("result");		
                   JSONObject ldataJsonArr=null;
		    		for(int i=0;i<dataJsonArr.length();i++)
				    {
				      Alarm alarm=new Alarm();
				      // ringId, isopen and week are read with getInt, so a missing or non-numeric
				      // one ends the walk and drops that alarm and all later ones.
				      ldataJsonArr = (JSONObject) dataJsonArr.opt(i);
				      alarm.setAlarmid(ldataJsonArr.getString("alarmid"));
				      alarm.setTime(ldataJsonArr.getString("time"));
				      alarm.setRingid(ldataJsonArr.getInt("ringId"));
				      alarm.setIsopen(ldataJsonArr.getInt("isopen"));
				      alarm.setWeek(ldataJsonArr.getInt("week"));
				     
					  lList.add(alarm);	
			
				    }
				  
			   }			 
		 }catch(JSONException e){

               e.printStackTrace();
		 }		
		 return lList;
	}

	
	public ArrayList<Termina> TerminaInfo(String jsonString){
		
		ArrayList<Termina>terminalist=new ArrayList<Termina>();
		 // The single Termina is added only when "result" is non-empty, so the list holds zero or
		 // one item; code is not checked.
		 Termina termina=new Termina();
		 try {
			 JSONObject root=new JSONObject(jsonString);
			 int code=root.optInt("code");
			 String result=root.optString("result");
			 
			 // optString gives an empty string when "result" is missing, so such replies are
			 // skipped. A result that is not a JSON object throws on the next line and leaves the
			 // list empty.
			 if(!result.equals("")){
				 JSONObject resultJson=new JSONObject(result);			 
			      // optString fills missing fields with empty strings instead of failing.
			      termina.setTerminalname(resultJson.optString("terminalname"));
				  termina.setMobile(resultJson.optString("mobile"));
				  termina.setIconpath(resultJson.optString("iconpath"));
				  termina.setImei(resultJson.optString("imei"));
				  termina.setQrcode(resultJson.optString("qrcode"));
				  terminalist.add(termina);
				  
			 }
			 
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	   
	          return terminalist;
	}
	
	public ArrayList<Termina> TerminaLocation(String jsonString){
		
		ArrayList<Termina> terminalist=new ArrayList<Termina>();
		 Termina termina=new Termina();
		try {
	           JSONObject root=new JSONObject(jsonString);
	          int code=root.optInt("code");
	           
	          String result=root.optString("result");
	          
	          if(!result.equals("")){
	        	  // A non-empty result that is not an array throws here and yields the empty list.
	        	  JSONArray resultJsonArr=root.getJSONArray("result");
                 if(resultJsonArr.length()!=0){
                	 
              	   // Only the first array entry is read. Coordinates, satelliteCount and datetime
              	   // fall back to 0 or an empty string, but battery and positiontype use getInt,
              	   // so if either is absent the exception skips the add and the list stays empty.
              	   JSONObject resultJson=(JSONObject)resultJsonArr.opt(0);
              	  
              	  // Coordinates come as integer micro-degrees (degrees x 1e6), so optInt reads them whole.
              	  termina.setBaidulat(resultJson.optInt("baidulat"));
              	  termina.setBaidulng(resultJson.optInt("baidulng"));
              	  termina.setSatelliteCount(resultJson.optInt("satelliteCount"));
              	  termina.setBattery(resultJson.getInt("battery"));
              	  termina.setDatetime(resultJson.optString("datetime"));
              	  termina.setPostiontype(resultJson.getInt("positiontype"));
              	terminalist.add(termina);
                 }}
	        
	         
		
		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return terminalist;
	}
	
	public ArrayList<TraceTermina> TraceTerminaLocation(String jsonString){
		 ArrayList<TraceTermina> terminalist=new ArrayList<TraceTermina>();
		 TraceTermina termina=new TraceTermina();
		
		 
		try {
	           JSONObject root=new JSONObject(jsonString);
	          int code=root.optInt("code");
	           
	          String result=root.optString("result");
	          
	          if(!result.equals("")){
	        	  JSONArray resultJsonArr=root.getJSONArray("result");
                 if(resultJsonArr.length()!=0){
               	   // Only the first entry is read. battery, direction, origilat, origilng,
               	   // positiontype, positionmethod and speed use getInt and must be present, while
               	   // terminalid, baidulat, baidulng, datetime and satelliteCount fall back to
               	   // defaults.
               	   JSONObject resultJson=(JSONObject)resultJsonArr.opt(0);
               	   termina.setTerminalid(resultJson.optString("terminalid"));
                  	  termina.setBaidulat(resultJson.optInt("baidulat"));
                  	  termina.setBaidulng(resultJson.optInt("baidulng"));
                  	  termina.setBattery(resultJson.getInt("battery"));
                  	  termina.setDatetime(resultJson.optString("datetime"));
                  	  termina.setDirection(resultJson.getInt("direction"));
                  	  termina.setOrigilat(resultJson.getInt("origilat"));
                  	  termina.setOrigilng(resultJson.getInt("origilng"));
                  	  termina.setPositiontype(resultJson.getInt("positiontype"));
                  	  termina.setPositionmethod(resultJson.getInt("positionmethod"));
                  	  termina.setSatelliteCount(resultJson.optInt("satelliteCount"));
                  	  termina.setSpeed(resultJson.getInt("speed"));
               	 
               	  // Reached only when every getInt above succeeded, so the list holds zero or one
               	  // item.
               	  terminalist.add(termina);
                 }}
	        
	         
		
		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return terminalist;
	}
	
	public int Result(String jsonString){
		// Same code extraction as AddDevice: -1 for text that cannot be parsed, and 0 when the key
		// is missing.
		int code=-1;
		try {
			JSONObject jsonObject=new JSONObject(jsonString);
			code=jsonObject.optInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	public Termina getUserTerminalidInfo(String jsonString){
		
		Termina termina = new Termina();
		try {
			JSONObject jsonObject=new JSONObject(jsonString);
			// getJSONObject needs "result" to be an object; otherwise the catch returns the
			// Termina with none of the setters below called.
			JSONObject jsonResult = jsonObject.getJSONObject("result");
			
			termina.setBirthday(jsonResult.optString("birthday"));
			termina.setGrade(jsonResult.optString("grade"));
			termina.setMobile(jsonResult.optString("mobile"));
			termina.setName(jsonResult.optString("name"));
			termina.setRelation(jsonResult.optString("relation"));
			termina.setExpire(jsonResult.optString("expire"));
			
		}catch (Exception e) {
			//解析失败时返回已填充的部分
		}
		return termina;
	}
	
	public Termina getUserTerminalid(String jsonString){
		
		Termina termina = new Termina();
		try {
			JSONObject jsonObject=new JSONObject(jsonString);
			// Parses exactly as getUserTerminalidInfo does: fields absent from "result" become
			// empty strings.
			JSONObject jsonResult = jsonObject.getJSONObject("result");
			
			termina.setBirthday(jsonResult.optString("birthday"));
			termina.setGrade(jsonResult.optString("grade"));
			termina.setMobile(jsonResult.optString("mobile"));
			termina.setName(jsonResult.optString("name"));
			termina.setRelation(jsonResult.optString("relation"));
			termina.setExpire(jsonResult.optString("expire"));
			
		}catch (Exception e) {
			//解析失败时返回已填充的部分
		}
		return termina;
	}
	
	public Version getNewApp(String jsonString){
		Version version = new Version();
		try {
			JSONObject jsonObject=new JSONObject(jsonString);
			// code and desc are required and are set in that order, so a reply missing desc keeps
			// only the code.
			version.setCode(jsonObject.getInt("code"));
			version.setDesc(jsonObject.getString("desc"));
			Update update = new Update();
			// If "result" is not an object, no Update is attached. A missing url becomes an empty
			// string.
			JSONObject jsonResult = jsonObject.getJSONObject("result");
			update.setUrl(jsonResult.optString("url"));
			version.setUpdate(update);
		}catch (Exception e) {
			//解析失败时返回已填充的部分
		}
		return version;
	}
	
	

	
	
}
