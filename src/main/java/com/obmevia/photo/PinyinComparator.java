/*
 * Orders SortModel entries by sort letters: the two special labels become "1" and "2", which sort
 * ahead of letters. "@" precedes every other value and "#" follows every other value. All
 * remaining values compare as plain strings.
 */
package com.obmevia.photo;

import com.obmevia.photo.model.SortModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
		String o1s = o1.getSortLetters();
		String o2s = o2.getSortLetters();
		if(o1s.equals("当前"))
		  o1s="1";
		if(o1s.equals("热门"))
		  o1s="2";
		if(o2s.equals("当前"))
		  o2s="1";
		if(o2s.equals("热门"))
		  o2s="2";
		if(o1s.equals(o2s)){
		  return 0;
		}else if(o1s.equals("@")||o2s.equals("#")){
		  return -1;
		}else if(o1s.equals("#")||o2s.equals("@")){
		  return 1;
		}else{
		  return o1s.compareTo(o2s);
		}
	}

}
