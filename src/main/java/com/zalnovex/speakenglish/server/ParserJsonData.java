/*
 * Turns server JSON responses into lists of model objects, with one public parser per content
 * kind: apps, quiz topics, quizzes, radio stations, countries, video channels, videos, words and
 * idioms. Every parser first needs a top-level "type" equal to "1" and then walks the "datas"
 * array in order. Each field is read only when its key exists; otherwise it keeps a default of -1
 * or an empty string. A wrong type gives an empty list and malformed JSON gives null, except that
 * the radio and country parsers return their list in both cases. App, radio and country links and
 * images pass through Uri.encode with ALLOWED_URI_CHARS.
 */
package com.zalnovex.speakenglish.server;

import android.content.Context;
import android.net.Uri;

import com.zalnovex.speakenglish.models.AppObj;
import com.zalnovex.speakenglish.models.CountryObj;
import com.zalnovex.speakenglish.models.IdiomObj;
import com.zalnovex.speakenglish.models.QuizGameObj;
import com.zalnovex.speakenglish.models.QuizTopicObj;
import com.zalnovex.speakenglish.models.RadioObj;
import com.zalnovex.speakenglish.models.VideoChannelObj;
import com.zalnovex.speakenglish.models.VideoObj;
import com.zalnovex.speakenglish.models.WordObj;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJsonData {
	/**
	 * Characters that Uri.encode keeps as they are, on top of letters, digits and its own
	 * unreserved set. Because '%' is in this set, an already encoded "a%20b" stays "a%20b" instead
	 * of becoming "a%2520b", and '/', ':', '?' and '&' keep a URL's structure intact.
	 */
	public static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	/**
	 * Returns the parsed list, an empty list when type is not "1", or null when the text is not
	 * valid JSON or lacks "type" or "datas".
	 */
	public List<AppObj> parserApp(Context context, String json) throws UnsupportedEncodingException {
		List<AppObj> list = null;
		try {
			list = new ArrayList<AppObj>();
			
			JSONObject jsonObj = new JSONObject(json);
			// compareToIgnoreCase gives 0 only for exactly "1", since digits have no case, so a
			// type of "0" or "2" skips parsing.
			if("1".compareToIgnoreCase(jsonObj.getString("type"))==0)//check type success
			{
				JSONArray jsArray = jsonObj.getJSONArray("datas");
				list = getApp(context, jsArray);
			}
			return list;
		} catch (JSONException e) {}
		return null;
	}
	
	/**
	 * This public helper lets a JSONException from an element that is not an object reach its
	 * caller; it does not swallow it.
	 */
	public ArrayList<AppObj> getApp(Context context, JSONArray js)throws UnsupportedEncodingException, JSONException {
		ArrayList<AppObj> list = new ArrayList<AppObj>();
		for (int i = 0; i < js.length(); i++) {
			JSONObject item = js.getJSONObject(i);
			int id = -1;
			String name = "", link = "", icon = "";

			if (item.has("id")) {
				// getString turns a JSON number or string into text before parseInt. Text such as
				// "abc" or "" throws NumberFormatException, which none of the catch blocks here
				// handle.
				id = Integer.parseInt(item.getString("id"));
			}
			if (item.has("app_name")) {
				name = item.getString("app_name");
			}
			if (item.has("app_link")) {
				link = item.getString("app_link");
				link = Uri.encode(link, ALLOWED_URI_CHARS);
			}
			if(item.has("app_icon")){
				icon = item.getString("app_icon");
				// Spaces and non-ASCII characters become percent escapes, so "my icon.png" becomes
				// "my%20icon.png".
				icon = Uri.encode(icon, ALLOWED_URI_CHARS);
			}
			
			list.add(new AppObj(id, name, link, icon));
		}
		
		return list;
	}
	
	
	/**
	 * Topic ids come from the key "Id" with a capital I, while app, radio and country ids use
	 * "id".
	 */
	public List<QuizTopicObj> parserQuizTopic(Context context, String json) throws UnsupportedEncodingException {
		List<QuizTopicObj> list = null;
		
		try {
			list = new ArrayList<QuizTopicObj>();
			JSONObject jsonObj = new JSONObject(json);
			
			if("1".compareToIgnoreCase(jsonObj.getString("type"))==0){//check type success
				JSONArray jsArray = jsonObj.getJSONArray("datas");
				
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject item = jsArray.getJSONObject(i);
					int id = -1;
					String title = "", desc = "";

					if (item.has("Id")) {
						id = Integer.parseInt(item.getString("Id"));
					}
					if (item.has("name")) {
						title = item.getString("name");
					}
					if (item.has("desc")) {
						desc = item.getString("desc");
					}
					
					list.add(new QuizTopicObj(id,title,desc));
				}
				
				// The finished list goes to QuizTopicObj.AddAllLesson only when type is "1"; a
				// wrong type returns the empty list without this call.
				QuizTopicObj.AddAllLesson(list);
			}
			
			return list;
		} catch (JSONException e) {}
		
		return null;
	}
	
	public List<QuizGameObj> parserQuizObj(Context context, String json) throws UnsupportedEncodingException {
		List<QuizGameObj> list = null;
		
		try {
			list = new ArrayList<QuizGameObj>();
			JSONObject jsonObj = new JSONObject(json);
			
			if("1".compareToIgnoreCase(jsonObj.getString("type"))==0){//check type success
				JSONArray jsArray = jsonObj.getJSONArray("datas");
				list = getQuiz(context, jsArray);
			}
			return list;
		} catch (JSONException e) {}
		
		return null;
	}
	
	/**
	 * topicID and count default to 0 rather than -1 when their keys are missing, and the two zeros
	 * passed to QuizGameObj are the same for every item.
	 */
	public ArrayList<QuizGameObj> getQuiz(Context context, JSONArray js) throws UnsupportedEncodingException, JSONException {
		
		ArrayList<QuizGameObj> list = new ArrayList<QuizGameObj>();
		
		for (int i = 0; i < js.length(); i++) {
			JSONObject item = js.getJSONObject(i);
			int id = -1;
			int topicID = 0, count=0;
			String title = "", type = "", content = "", level = "", desc = "";
			
			if (item.has("Id")) {
				id = Integer.parseInt(item.getString("Id"));
			}
			if (item.has("quiz_topic_id")) {
				topicID = Integer.parseInt(item.getString("quiz_topic_id"));
			}
			if (item.has("q_title")) {
				title = item.getString("q_title");
			}
			if (item.has("q_type")) {
				type = item.getString("q_type");
			}
			if (item.has("q_content")) {
				content = item.getString("q_content");
			}
			if(item.has("q_num")){
				count = Integer.parseInt(item.getString("q_num"));
			}
			if(item.has("level")){
				level = item.getString("level");
			}
			if(item.has("desc")){
				desc = item.getString("desc");
			}
			
			list.add(new QuizGameObj(id, title, type, content, count, level, desc, 0, 0, topicID));
		}
		
		// Runs on every call, so an empty array still hands QuizGameObj.addAllQuiz an empty list.
		QuizGameObj.addAllQuiz(list);
		return list;
	}
	
	
	/**
	 * The list is created outside the try block, so a JSONException on, say, the third item
	 * returns the two items already added. This method never returns null.
	 */
	public ArrayList<RadioObj> parserRadio(Context context, String json) throws UnsupportedEncodingException {
		ArrayList<RadioObj> list = new ArrayList<RadioObj>();
		
		try {
			JSONObject jsonObj = new JSONObject(json);
			if("1".compareToIgnoreCase(jsonObj.getString("type"))==0)//check type success
			{
				JSONArray jsArray = jsonObj.getJSONArray("datas");
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject item = jsArray.getJSONObject(i);
					int id = -1;
					String title = "", link = "", image = "";

					if (item.has("id")) {
						id = Integer.parseInt(item.getString("id"));
					}
					if (item.has("name")) {
						title = item.getString("name");
					}
					if (item.has("url")) {
						link = item.getString("url");
						// Stream URLs get the same encoding as app links, which keeps "?" and "&"
						// in a query intact.
						link = Uri.encode(link, ALLOWED_URI_CHARS);
					}
					if(item.has("image")){
						image = item.getString("image");
						image = Uri.encode(image, ALLOWED_URI_CHARS);
					}
					
					list.add(new RadioObj(id,title,link, image));
				}
			}
		} catch (JSONException e) {}
		
		return list;
	}
	
	public ArrayList<CountryObj> parserCountry(Context context, String json) throws UnsupportedEncodingException {
		ArrayList<CountryObj> list = new ArrayList<CountryObj>();
		
		try {
			JSONObject jsonObj = new JSONObject(json);
			if("1".compareToIgnoreCase(jsonObj.getString("type"))==0)//check type success
			{
				JSONArray jsArray = jsonObj.getJSONArray("datas");
				// Holds the area id of the previous country. Because it starts at 0, a first item
				// whose area_id is 0 gets no header.
				Integer areaIdTemp = 0;
				JSONObject item;
				for(int i = 0; i<jsArray.length();i++){
					item = jsArray.getJSONObject(i);
					
					int countryId =-1, areaId =-1;
					String countryName = "", areaName = "", url = "";
					if(item.has("id"))
						countryId = Integer.parseInt(item.getString("id"));
					if(item.has("country_name"))
						countryName = item.getString("country_name");
					if(item.has("area_id"))
						areaId = Integer.parseInt(item.getString("area_id"));
					if(item.has("area_name"))
						areaName = item.getString("area_name");
					if(item.has("country_image")){
						url = item.getString("country_image");
						url = Uri.encode(url, ALLOWED_URI_CHARS);
					}
					
					// a new area starts: insert a header entry for it
					if(areaIdTemp!=areaId){
						// areaIdTemp is an Integer and areaId an int, so the != above unboxes and
						// compares values, not references.
						areaIdTemp = areaId;
						// A header has countryId -1 and areaId -1 and carries the area name as its
						// name. Grouping follows consecutive order only: area ids 1,1,2 give
						// header,c,c,header,c, while 1,2,1 give three headers.
						list.add(new CountryObj(-1, areaName, -1, "", ""));
					}
					
					list.add(new CountryObj(countryId, countryName, areaId, areaName, url));
				}
			}
		} catch (JSONException e) {}
		
		return list;
	}
	
	/**
	 * Channel ids and topic ids that are missing stay -1. A JSONException returns null and drops
	 * any channels already parsed.
	 */
	public ArrayList<VideoChannelObj> parserChannel(Context context, String json) throws UnsupportedEncodingException {
		ArrayList<VideoChannelObj> list = null;
		
		try {
			list = new ArrayList<VideoChannelObj>();
			JSONObject jsonObj = new JSONObject(json);
			
			if("1".compareToIgnoreCase(jsonObj.getString("type"))==0){//check type success
				JSONArray jsArray = jsonObj.getJSONArray("datas");
				for(int i = 0; i<jsArray.length(); i++){
					
					JSONObject item = jsArray.getJSONObject(i);
					int id=-1, topicId=-1;
					String name="", desc="";
					
					if(item.has("id"))
						id = Integer.parseInt(item.getString("id"));
					if(item.has("topic_id"))
						topicId = Integer.parseInt(item.getString("topic_id"));
					if(item.has("name"))
						name = item.getString("name");
					if(item.has("desc"))
						desc = item.getString("desc");
					
					list.add(new VideoChannelObj(id, topicId, name, desc));
				}
			}
			return list;
		} catch (JSONException e) {}
		
		return null;
	}
	
	/**
	 * Each item fills six ints that default to -1 and six strings that default to empty.
	 */
	public List<VideoObj> parserVideo(Context context, String json) throws UnsupportedEncodingException {
		List<VideoObj> list = null;
		
		try {
			list = new ArrayList<VideoObj>();
			JSONObject jsonObj = new JSONObject(json);
			
			if("1".compareToIgnoreCase(jsonObj.getString("type"))==0){//check type success
				JSONArray array = jsonObj.getJSONArray("datas");
				for(int i=0;i<array.length(); i++){
					
					JSONObject item = array.getJSONObject(i);
					int id=-1, topicId=-1, channelId=-1, time=-1, view=-1, like=-1;
					String title="", subTitle="", image="", audio="", video="", vkey="";
					
					if(item.has("id"))
						id = Integer.parseInt(item.getString("id"));
					if(item.has("topic_id"))
						topicId = Integer.parseInt(item.getString("topic_id"));
					if(item.has("channel_id"))
						channelId = Integer.parseInt(item.getString("channel_id"));
					
					if(item.has("title"))
						title = item.getString("title");
					if(item.has("sub_title"))
						subTitle = item.getString("sub_title");
					// image, mp3 and mp4 are kept as received, without the Uri.encode step used
					// for app, radio and country links.
					if(item.has("image"))
						image = item.getString("image");
					if(item.has("mp3"))
						audio = item.getString("mp3");
					if(item.has("mp4"))
						video = item.getString("mp4");
					if(item.has("vkey")){
						vkey = item.getString("vkey");
					}
					
					if(item.has("time"))
						time = Integer.parseInt(item.getString("time"));
					if(item.has("num_view"))
						view = Integer.parseInt(item.getString("num_view"));
					if(item.has("num_like"))
						like = Integer.parseInt(item.getString("num_like"));
					
					// The constructor takes channelId before topicId, the reverse of the order in
					// which they are read.
					list.add(new VideoObj(id, channelId, topicId, title, subTitle, image, audio, video, vkey, time, view, like));
				}
			}
			return list;
		} catch (JSONException e) {}
		
		return null;
	}
	
	/**
	 * A missing key leaves its string empty and Id at -1. Any JSONException, even after some items
	 * are parsed, returns null.
	 */
	public List<WordObj> parserWord(Context context, String json) throws UnsupportedEncodingException {
		List<WordObj> list = null;
		
		try {
			list = new ArrayList<WordObj>();
			JSONObject jsonObj = new JSONObject(json);
			
			if("1".compareToIgnoreCase(jsonObj.getString("type"))==0){//check type success
				JSONArray array = jsonObj.getJSONArray("datas");
				for(int i=0;i<array.length(); i++){
					
					JSONObject item = array.getJSONObject(i);
					int Id=-1;
					String w_title="", w_audio="", w_kype="", w_sumary="", w_supAudio="", w_content="";
					
					if(item.has("Id"))
						Id = Integer.parseInt(item.getString("Id"));
					if(item.has("title"))
						w_title = item.getString("title");
					if(item.has("title_audio"))
						w_audio = item.getString("title_audio");
					if(item.has("kype"))
						w_kype = item.getString("kype");
					if(item.has("sumary"))
						w_sumary = item.getString("sumary");
					if(item.has("sumary_audio"))
						w_supAudio = item.getString("sumary_audio");
					if(item.has("content"))
						w_content = item.getString("content");
					
					list.add(new WordObj(Id, w_title, w_audio, w_kype, w_sumary, w_supAudio, w_content));
				}
			}
			return list;
		} catch (JSONException e) {}
		
		return null;
	}
	
	public List<IdiomObj> parserIdiom(Context context, String json) throws UnsupportedEncodingException {
		List<IdiomObj> list = null;
		
		try {
			// Parsing comes before the list is made, so invalid text returns null without
			// allocating a list.
			JSONObject jsonObj = new JSONObject(json);
			list = new ArrayList<IdiomObj>();
			
			if("1".compareToIgnoreCase(jsonObj.getString("type"))==0){//check type success
				JSONArray array = jsonObj.getJSONArray("datas");
				for(int i=0;i<array.length();i++){
					JSONObject item = array.getJSONObject(i);
					int Id = -1;
					String content = "", title = "";
					
					if(item.has("Id"))
						Id = Integer.parseInt(item.getString("Id"));
					if(item.has("title"))
						title = item.getString("title");
					if(item.has("content"))
						content = item.getString("content");
					
					list.add(new IdiomObj(Id,title,content));
				}
			}
			return list;
		} catch (JSONException e) {}
		
		return null;
	}
}
