/*
 * Builds the request URLs for the app's server endpoints, one method per action. Each method joins
 * a fixed base, a script path and an action query parameter. The methods hold no state and build a
 * new string on every call; only checkUpdate takes an argument. Two public timeout constants, both
 * 60000, sit beside them.
 */
package com.zalnovex.speakenglish.server;

public class ServerConfigs {
	
	public static final int CONNECT_TIMEOUT = 60000;
	public static final int SESSION_TIMEOUT = 60000;
	
	/**
	 * Adds type_os=ANDROID after the action. loadapp and checkUpdate are the only methods that add
	 * parameters beyond the action; all the others end at the action parameter.
	 */
	public String loadapp() {
		return new StringBuffer("http://server.example/").
				append("MoreApp/moreapp.php?action=get_banner").
				append("&type_os=").append("ANDROID").
				toString();
	}
	
	/**
	 * version is appended without encoding, so checkUpdate("1.2") gives a query of
	 * action=check_update&type_os=ANDROID&app_version=1.2 followed by key_api. A version holding
	 * '&' or a space would go in as it is.
	 */
	public String checkUpdate(String version){
		return new StringBuffer("http://server.example/").
				append("EverydayEnglish/everyday_eng.php?action=check_update").
				append("&type_os=").append("ANDROID").
				append("&app_version=").append(version).
				append("&key_api=").append("YOUR_API_KEY").
				toString();
	}
	
	/**
	 * Quiz topics and quizzes share quiz_api.php and differ only in the action.
	 */
	public String getQuizTopic(){
		return new StringBuffer("http://server.example/").
				append("TalkEnglish/quiz_api.php?action=get_quiz_topic").
				toString();
	}
	
	public String getQuizObj(){
		return new StringBuffer("http://server.example/").
				append("TalkEnglish/quiz_api.php?action=get_quiz_by_topic").
				toString();
	}
	
	/**
	 * Radio channels and countries share radio_eng.php, and their responses match what parserRadio
	 * and parserCountry read.
	 */
	public String getChannelOfID(){
		return new StringBuffer("http://server.example/").
				append("TalkEnglish/radio_eng.php?action=get_channel").
				toString();
	}
	
	public String getCountry() {
		return new StringBuffer("http://server.example/").
				append("TalkEnglish/radio_eng.php?action=get_country").
				toString();
	}

	public String getChannelVideo(){
		return new StringBuffer("http://server.example/").
				append("xMedia/video_eng.php?action=get_channel_video").
				toString();
	}
	
	public String getVideo(){
		return new StringBuffer("http://server.example/").
				append("xMedia/video_eng.php?action=get_item").
				toString();
	}
	
	/**
	 * View, like, dislike and search calls all go to video_eng.php, each with its own action.
	 */
	public String addViewVideo(){
		return new StringBuffer("http://server.example/").
				append("xMedia/video_eng.php?action=addview").
				toString();
	}
	
	public String likeVideo(){
		return new StringBuffer("http://server.example/").
				append("xMedia/video_eng.php?action=like").
				toString();
	}
	
	public String disLikeVideo(){
		return new StringBuffer("http://server.example/").
				append("xMedia/video_eng.php?action=dislike").
				toString();
	}
	
	public String searhcVideo(){
		return new StringBuffer("http://server.example/").
				append("xMedia/video_eng.php?action=search").
				toString();
	}
	
	public String getAllWord(){
		return new StringBuffer("http://server.example/").
				append("TalkEnglish/talk_eng.php?action=get_word").
				toString();
	}
	
	/**
	 * Word search goes to talk_eng.php, unlike search_word, which uses the dictionary script under
	 * a longer base path.
	 */
	public String searchWord(){
		return new StringBuffer("http://server.example/").
				append("TalkEnglish/talk_eng.php?action=search_word").
				toString();
	}
	
	public String getAllIdiom(){
		return new StringBuffer("http://server.example/").
				append("TalkEnglish/talk_eng.php?action=get_idiom").
				toString();
	}
	
	public String translate(){
		return new StringBuffer("http://server.example/").
				append("MoreApp/moreapp.php?action=translate_content").
				toString();
	}
	
	/**
	 * Builds on a base that already holds the dictionary path, so only the script name and action
	 * are appended.
	 */
	public String search_word(){
		return new StringBuffer("http://server.example/Mobile/Dictionary/LongmanDict/").
				append("search_api.php?action=search_word").
				toString();
	}
	
	public String get_word(){
		return new StringBuffer("http://server.example/Mobile/Dictionary/LongmanDict/").
				append("search_api.php?action=get_word").
				toString();
	}
}
