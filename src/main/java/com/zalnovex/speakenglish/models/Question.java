/*
 * Holds one question: an id, a name, its content lines and its answers.
 */
package com.zalnovex.speakenglish.models;

import java.util.ArrayList;

public class Question {

	public int Id;
	public String qName;
	public ArrayList<String> arrContents;
	public ArrayList<String> arrAnswers;

	public Question() {

	}
	/**
	 * Copies both lists, so later changes to the caller's lists don't reach this object; a null
	 * list throws.
	 */
	public Question(int Id,String qName,ArrayList<String> arrContents,ArrayList<String> arrAnswers) {
		this.Id=Id;
		this.qName=qName;
		
		this.arrContents=new ArrayList<String>(arrContents);
		this.arrAnswers=new ArrayList<String>(arrAnswers);
	}
}
