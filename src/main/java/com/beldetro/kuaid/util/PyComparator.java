/*
 * Orders cities by getSortLetters only. "#" ranks after every letter, although in plain string
 * order it sorts before "A", and equal letters compare as 0.
 */
package com.beldetro.kuaid.util;

import com.beldetro.kuaid.net.entity.CitySortModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序城市, "#"组排在最后。
 */
public class PyComparator implements Comparator<CitySortModel> {

	@Override
	public int compare(CitySortModel o1, CitySortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		}
		if (l1.equals("#")) {
			return 1;
		}
		if (l2.equals("#")) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
