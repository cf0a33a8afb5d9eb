/*
 * Sorts time-stamped strings and splits them into runs that share their first 13 characters.
 */
package com.talretix.lynkn.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class TimeQsort {


	public static String[] qsort(String[] strs){
		// Sorts the array in place, so the returned array is the caller's own.
		Arrays.sort(strs);
		for(int i = 0 ; i < strs.length ; i++){
			System.out.println("\u987a\u5e8f\uff1a"+strs[i]);
		}
		return strs;
	}
	
	
	/**
	 * Needs a non-empty array whose entries are at least 13 characters long, or it throws. Only
	 * neighbouring entries are compared, so input must be sorted first or the same prefix can form
	 * several groups.
	 */
	public static ArrayList<ArrayList<String>> divideIntoGroup(String[] strs){
		ArrayList<ArrayList<String>> timeList = new ArrayList<ArrayList<String>>();
		String prefix = strs[0].substring(0, 13);
		ArrayList<String> list = new ArrayList<String>();
		list.add(strs[0]);
		for(int i = 1 ; i < strs.length ; i++){
			System.out.println("strs[i].substring(0, 13) === "+strs[i].substring(0, 13));
			if(strs[i].substring(0, 13).equals(prefix)){
				
				list.add(strs[i]);
			}else{
				// When the prefix changes, the finished group is stored and a new one starts with
				// the current string.
				timeList.add(list);
				prefix = strs[i].substring(0, 13);
				
				list = new ArrayList<String>();
				list.add(strs[i]);
			}
		}
		// The last group is never closed inside the loop, so it is added here.
		timeList.add(list);
		System.out.println("has === "+timeList);
		return timeList;
	}
	
	
}
