/*
 * Keeps a viewing history in memory as a list of day groups, newest day first, with each day's
 * entries also newest first. addDomain and the ordered branch of insert keep that order, and
 * getPage, getLine and getFirstItem read it. Readers pass entries through InfoFilter by type and
 * provider and cut out pages of days or of entries. Changes that take several steps lock on the
 * list. dayCount rises in addNewSub, is zeroed by clear and is reset to the number of days by
 * check; removals leave it unchanged.
 */
package com.elraro.user.data;

import android.text.TextUtils;

import com.skyworth.framework.skysdk.logger.SkyLogger;
import com.skyworth.framework.skysdk.util.SkyJSONUtil;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;
import com.skyworth.webSDK.webservice.user.History.HistoryDomain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoryTree implements Serializable {

	private static final long serialVersionUID = 6472821714793728887L;
	/**
	 * Day groups, index 0 newest; an entry is reached as subTree.get(day).resList.get(entry), the
	 * index pair that getIndex returns and removeByIndexs takes.
	 */
	public List<HistorySubTree> subTree;
	/**
	 * For a tree built by getPage this holds the count of days with any match over the whole
	 * source tree.
	 */
	public int dayCount;

	public HistoryTree() {
		// A synchronized list makes single add, remove and get calls atomic; steps that read and
		// then change the list also hold its lock.
		subTree = Collections.synchronizedList(new ArrayList<HistorySubTree>());
	}

	/**
	 * If SkyObjectByteSerialzie returns null, dayCount stays 0 and subTree stays null, a case that
	 * print handles.
	 */
	public HistoryTree(byte[] data) {
		HistoryTree instance = SkyObjectByteSerialzie.toObject(data, HistoryTree.class);
		if (instance != null) {
			dayCount = instance.dayCount;
			subTree = instance.subTree;
		}
	}

	/**
	 * Uses the given list as is, without copying it or wrapping it in a synchronized list; getPage
	 * builds its results this way.
	 */
	public HistoryTree(int count, List<HistorySubTree> list) {
		dayCount = count;
		subTree = list;
	}

	/*********************** Base Operation *********************************/

	public void addDomain(HistoryDomain info) {
		long time = info.getCreateTime();
		// Dates are compared as strings, and a greater string counts as a later day, so the new
		// entry goes before the first stored day that compares smaller.
		String date = HistoryTimeUtil.getDate(time);

		int i = 0;
		for (; i < subTree.size(); i++) {
			HistorySubTree tmp = subTree.get(i);
			// Example: with stored days B and A where B > A, a date C with B > C > A passes B and
			// then becomes a new day at index 1, before A.
			if (date.compareTo(tmp.date) > 0) {
				addNewSub(i, info);
				return;
			} else if (date.compareTo(tmp.date) == 0) {
				int j = 0;
				for (; j < tmp.resList.size(); j++) {
					// The new entry goes before the first entry that is not newer than it, so an
					// entry with an equal time lands ahead of the existing one.
					if (time >= tmp.resList.get(j).getCreateTime()) {
						tmp.addMemberInfo(j, info);
						return;
					}
				}
				// Older than every entry of that day, so it is appended at the end.
				tmp.addMemberInfo(j, info);
				return;
			}
		}
		// Older than every stored day, or the list is empty: a new day goes at the end.
		addNewSub(i, info);
	}

	/** List page to memory **/
	public void addPage(List<HistorySubTree> list) {
		// Appends the days as given, with no ordering, no merging of equal dates and no change to
		// dayCount; size then exceeds dayCount, which is the condition under which check merges
		// duplicate dates.
		synchronized (subTree) {
			subTree.addAll(list);
		}
	}

	public void addLine(HistorySubTree tree) {
		if (tree != null) {
			addLine(tree.date, tree.resList);
		}
	}

	/**
	 * Every day whose date equals the given one receives the list, because the loop does not stop
	 * at the first match; a null date matches no day.
	 */
	public void addLine(String date, List<HistoryDomain> list) {
		for (HistorySubTree tmp : subTree) {
			if (tmp != null && tmp.date != null && tmp.date.equals(date)) {
				synchronized (subTree) {
					tmp.addLine(list);
				}
			}
		}
	}

	/**
	 * Pages count days that have at least one matching entry, after skipping page_index*page_size
	 * such days. For example, page 1 of size 5 starts at the sixth matching day. Each day returned
	 * holds at most `lines` entries, but its count is the full number of matches. Returns null when
	 * start is past the number of days.
	 */
	public HistoryTree getPage(String categoryType, String equipSource, int page_index, int page_size, int lines) {

		int start = page_index * page_size;
		int end = start + page_size;
		int size = subTree.size();
		SkyLogger.i("TCUser-api", "getPage, start = " + start + ", end = " + end + ", size = " + size);

		// start is compared with all stored days, not with matching ones, so a filtered page past
		// the last matching day returns an empty tree rather than null.
		if (size > start) {
			InfoFilter filter = new InfoFilter(categoryType, equipSource);
			List<HistorySubTree> tmpList = new ArrayList<HistorySubTree>();
			// Scans a snapshot, so days added or removed during the scan do not shift the indices
			// read below.
			List<HistorySubTree> subList = new ArrayList<HistorySubTree>(subTree);
			int matchedDays = 0;

			for (int i = 0; i < subList.size(); i++) {
				HistorySubTree tmp = subList.get(i);
				List<HistoryDomain> resList = new ArrayList<HistoryDomain>();

				int subCount = 0;
				for (int j = 0; j < tmp.resList.size(); j++) {
					HistoryDomain domain = tmp.resList.get(j);
					if (filter.match(domain.getType(), domain.getProvider())) {
						if (resList.size() < lines) {
							resList.add(domain);
						}
						subCount++;
					}
				}

				// Days with no match are skipped and do not use up page space, and the first start
				// matching days belong to earlier pages. The loop keeps going to the end, but once
				// the page is full nothing more is added.
				if (!resList.isEmpty() && matchedDays++ >= start && tmpList.size() < page_size) {
					HistorySubTree tree = new HistorySubTree(tmp.date, tmp.dateTap, tmp.dateWeek, subCount);
					tree.resList.addAll(resList);
					tmpList.add(tree);
				}
			}
			return new HistoryTree(getDaysCount(categoryType, equipSource), tmpList);
		}
		return null;
	}

	/**
	 * Breaks out of a day at its first match, so each day adds at most one to the count.
	 */
	private int getDaysCount(String type, String provider) {
		int count = 0;
		InfoFilter filter = new InfoFilter(type, provider);
		for (int i = 0; i < subTree.size(); i++) {
			HistorySubTree tmp = subTree.get(i);
			for (int j = 0; j < tmp.resList.size(); j++) {
				HistoryDomain domain = tmp.resList.get(j);
				if (filter.match(domain.getType(), domain.getProvider())) {
					count++;
					break;
				}
			}
		}
		SkyLogger.i("TCUser-api", "getCount, type = " + type + ", provider = " + provider + ", count = " + count);
		return count;
	}

	public HistorySubTree getLine(String type, String provider, String date, int page_index, int lines) {
		InfoFilter filter = new InfoFilter(type, provider);
		for (HistorySubTree tmp : subTree) {
			SkyLogger.i("TCUser-api", "getLine, date = " + date);
			if (tmp != null && tmp.date != null && tmp.date.equals(date)) {
				// The copy keeps the day's stored resCount, not its number of matches, and its
				// list holds only the requested page; this local name hides the field inside the
				// block.
				HistorySubTree subTree = new HistorySubTree(tmp.date, tmp.dateTap, tmp.dateWeek, tmp.resCount);
				// start counts matching entries, so with a filter set, pages neither overlap nor
				// leave gaps.
				int start = page_index * lines;
				int end = start + lines;
				List<HistoryDomain> subRes = new ArrayList<HistoryDomain>();
				SkyLogger.i("TCUser-api", "getLine, start = " + start + ", end = " + end + ", size = " + tmp.resList.size());
				// The guard compares start with all of the day's entries, so a filtered page
				// beyond the last match still returns the day, with an empty list.
				if (tmp.resList != null && tmp.resList.size() > start) {
					int subCount = 0;
					int matched = 0;
					for (int i = 0; i < tmp.resList.size(); i++) {
						if (subCount < lines) {
							HistoryDomain domain = tmp.resList.get(i);
							if (filter.match(domain.getType(), domain.getProvider()) && matched++ >= start) {
								subCount++;
								subRes.add(domain);
							}
						} else {
							break;
						}
					}
					subTree.resList.addAll(subRes);
				}
				subTree.print();
				return subTree;
			}
		}
		return null;
	}

	@Deprecated
	public HistoryDomainList getList(String type, String provider, int index, int count) {
		InfoFilter filter = new InfoFilter(type, provider);

		List<HistoryDomain> result = new ArrayList<HistoryDomain>();
		int resCount = 0;
		for (HistorySubTree sub : subTree) {
			if (sub != null && sub.resList != null) {
				for (HistoryDomain domain : sub.resList) {
					if (filter.match(domain.getType(), domain.getProvider())) {
						if (result.size() < count) {
							result.add(domain);
						}
						resCount++;
					}
				}
			}
		}

		return new HistoryDomainList(resCount, result);
	}

	@Deprecated
	public List<HistoryDomain> getUnfinished(String type, String provider, int count) {
		InfoFilter filter = new InfoFilter(type, provider);

		List<HistoryDomain> list = new ArrayList<HistoryDomain>();
		for (HistorySubTree sub : subTree) {
			if (sub != null && sub.resList != null) {
				for (HistoryDomain domain : sub.resList) {
					if (filter.match(domain.getType(), domain.getProvider()) && isUnfinished(domain)) {
						list.add(domain);
						if (list.size() >= count) {
							return list;
						}
					}
				}
			}
		}
		return list;
	}

	@Deprecated
	public HistoryDomain getByResId(String resId, String provider) {
		HistoryDomain domain = getByRsPath(resId);
		if (domain != null) {
			String path = domain.getRsPath();
			String source = domain.getProvider();
			if ((path == null || !path.contains(provider)) && (source == null || !source.equals(provider))) {
				SkyLogger.i("TCUser-api", "getByResId, >> reset history domain");
				SkyLogger.i("TCUser-api", "getByResId, >> rsPath = " + path);
				SkyLogger.i("TCUser-api", "getByResId, >> provider = " + source);
				domain = null;
			}
		}
		return domain;
	}

	@Deprecated
	public HistoryDomain getByRsPath(String rsPath) {
		int[] index = getIndex(rsPath);
		return index != null ? subTree.get(index[0]).resList.get(index[1]) : null;
	}

	@Deprecated
	private boolean isUnfinished(HistoryDomain domain) {
		SkyLogger.i("TCUser-api", "isUnfinished, " + domain.getTitle() + ", total " + domain.getTotalLength()
				+ ", pos = " + domain.getPoint());
		// Watched to 99 percent counts as finished: with total 1000 and point 990, 990*100/1000 =
		// 99, so the result is false. A total that is not positive gives true.
		int length = ByteUtil.pasreInt(domain.getTotalLength());
		if (length > 0) {
			int point = ByteUtil.pasreInt(domain.getPoint());
			if (point * 100 / length >= 99) {
				return false;
			}
		}
		return true;
	}

	@Deprecated
	public void insert(HistoryDomain info, boolean isRandom) {
		synchronized (subTree) {
			if (subTree.isEmpty()) {
				addNewSub(0, info);
			} else {
				long time = info.getCreateTime();
				String date = HistoryTimeUtil.getDate(time);
				SkyLogger.i("TCUser-api", " == before insert, date = " + date);
				if (TextUtils.isEmpty(date)) {
					HistorySubTree tree = subTree.get(subTree.size() - 1);
					// Entries without a date share one trailing day whose date is the empty
					// string.
					if (tree != null && "".equals(tree.date)) {
						tree.addMemberInfo(0, info);
					} else {
						addNewSub(subTree.size(), info);
					}
					return;
				}

				if (!isRandom) {
					HistorySubTree firstTree = subTree.get(0);
					SkyLogger.i("TCUser-api", "firstTree , date = " + firstTree.date);
					// When hasSync is false the entry joins the first day whatever its date;
					// otherwise only an equal date joins it, and any other date starts a new front
					// day, so this branch expects entries newer than all stored ones.
					if (!HistoryTimeUtil.hasSync() || date.equals(firstTree.date)) {
						firstTree.addMemberInfo(0, info);
						return;
					} else {
						addNewSub(0, info);
						return;
					}
				}

				/* ordered insert by date, then by create time */
				int i = 0;
				for (; i < subTree.size(); i++) {
					HistorySubTree tmp = subTree.get(i);
					// Null days are passed over here, unlike in addDomain.
					if (tmp != null) {
						if (date.compareTo(tmp.date) > 0) {
							addNewSub(i, info);
							return;
						} else if (date.compareTo(tmp.date) == 0) {
							int j = 0;
							for (; j < tmp.resList.size(); j++) {
								if (time >= tmp.resList.get(j).getCreateTime()) {
									tmp.addMemberInfo(j, info);
									return;
								}
							}
							tmp.addMemberInfo(j, info);
							return;
						}
					}
				}
				addNewSub(i, info);
			}
		}
	}

	/** 新增一sub **/
	private void addNewSub(int index, HistoryDomain info) {
		// getDates returns date, dateTap and dateWeek, and they are passed in that order to a new
		// day that starts with a count of 1.
		String[] dates = HistoryTimeUtil.getDates(info.getCreateTime());
		HistorySubTree subTree = new HistorySubTree(dates[0], dates[1], dates[2], 1);
		subTree.resList.add(info);
		// The insert and the rise in dayCount run under one lock so they stay in step.
		synchronized (this.subTree) {
			this.subTree.add(index, subTree);
			dayCount++;
		}
	}

	/*********************** delete *********************************/

	@Deprecated
	public boolean remove(long hid) {
		boolean result = false;
		int[] indexs = getIndex(hid);
		if (indexs != null) {
			HistoryDomain tmp = removeByIndexs(indexs);
			SkyLogger.i("TCUser-api", "remove history cache = " + tmp.getTitle() + ", " + tmp.getRsPath());
			result = true;
		}
		return result;
	}

	@Deprecated
	public boolean remove(HistoryDomain domain) {
		boolean result = false;
		if (domain != null) {
			long hid = domain.getHistoryId();
			if (hid > 0) {
				result = remove(hid);
			} else if (!TextUtils.isEmpty(domain.getRsPath())) {
				result = remove(domain.getRsPath());
			}
		}
		return result;
	}

	/**
	 * Removes only the first entry whose rsPath contains the given path.
	 */
	public boolean remove(String rsPath) {
		int[] indexs = getIndex(rsPath);
		boolean result = false;
		if (indexs != null) {
			removeByIndexs(indexs);
			result = true;
		}
		return result;
	}

	@Deprecated
	public HistoryDomain removeNew(String rsPath) {
		int[] indexs = getIndex(rsPath);
		return indexs != null ? removeByIndexs(indexs) : null;
	}

	/**
	 * resCount, not the list size, decides when a day is dropped: once it reaches 0 or below, the
	 * whole day is removed; dayCount is left as it is.
	 */
	private HistoryDomain removeByIndexs(int[] indexs) {
		synchronized (subTree) {
			HistorySubTree tmp = subTree.get(indexs[0]);
			HistoryDomain domain = tmp.resList.remove(indexs[1]);
			tmp.resCount--;
			if (tmp.resCount <= 0) {
				subTree.remove(indexs[0]);
			}
			return domain;
		}
	}

	public void clear() {
		synchronized (subTree) {
			this.dayCount = 0;
			subTree.clear();
		}
	}

	@Deprecated
	public List<String> clearByType(String type, String provider) {
		List<String> removeList = new ArrayList<String>();
		if (ByteUtil.isAllType(type) && ByteUtil.isAllType(provider)) {
			clear();
		} else {
			InfoFilter filter = new InfoFilter(type, provider);
			// Both loops run backwards, so removing an entry by index does not shift entries not
			// yet visited.
			for (int j = subTree.size() - 1; j >= 0; j--) {
				HistorySubTree sub = subTree.get(j);
				for (int i = sub.resList.size() - 1; i >= 0; i--) {
					HistoryDomain domain = sub.resList.get(i);
					if (filter.match(domain.getType(), domain.getProvider())) {
						int[] indexs = new int[] { j, i };
						removeByIndexs(indexs);
						removeList.add(domain.getRsPath());
					}
				}
			}
		}
		return removeList;
	}

	/*********************** Tool *********************************/

	@Deprecated
	public HistoryDomain getFirstItem() {
		if (subTree != null && !subTree.isEmpty()) {
			HistorySubTree tree = subTree.get(0);
			if (!tree.resList.isEmpty()) {
				return subTree.get(0).resList.get(0);
			}
		}
		return null;
	}

	public byte[] getBytes() {
		return ByteUtil.getBytes(this);
	}

	@Deprecated
	public HistorySubTree getByDate(String date) {
		Iterator<HistorySubTree> iter = subTree.iterator();
		while (iter.hasNext()) {
			HistorySubTree tmp = iter.next();
			if (tmp != null && tmp.date != null && tmp.date.equals(date)) {
				return tmp;
			}
		}
		return null;
	}

	@Deprecated
	public boolean isSame(HistoryTree data) {
		if (data == null) {
			SkyLogger.e("TCUser-api", "0isSame, oldTree is null");
			return false;
		} else {
			if (dayCount != data.dayCount) {
				SkyLogger.e("TCUser-api", "0isSame, dayCount = " + dayCount + ", " + data.dayCount);
				return false;
			}
			if (subTree.size() != data.subTree.size()) {
				SkyLogger.e("TCUser-api", "0isSame, size = " + subTree.size() + ", " + data.subTree.size());
				return false;
			}
			for (int i = 0; i < subTree.size(); i++) {
				HistorySubTree sub = subTree.get(i);
				boolean result = sub.isSame(data.subTree.get(i));
				if (!result) {
					return false;
				}
			}
			return true;
		}
	}

	public void print(String tag) {
		if (subTree != null) {
			SkyLogger.i("TCUser-api", tag + "=== dayCount, count = " + dayCount + ", size = " + subTree.size());
			for (int i = 0; i < subTree.size(); i++) {
				HistorySubTree sub = subTree.get(i);
				SkyLogger.e("TCUser-api", "=== " + i + " subTree, resCount = " + sub.resCount + ", size = " + sub.resList.size()
						+ ", " + sub.date + ", " + sub.dateWeek + ", " + sub.dateTap);
			}
		} else {
			SkyLogger.e("TCUser-api", "=== dayCount = " + dayCount + ", subTree is null");
		}
	}

	/*********************** Inner Tool *********************************/

	public int[] getIndex(String rsPath) {
		if (!TextUtils.isEmpty(rsPath)) {
			for (int j = 0; j < subTree.size(); j++) {
				rsPath = ByteUtil.cutRsPathTail(rsPath); // 防止TAIL多了路径
				HistorySubTree sub = subTree.get(j);
				for (int i = 0; i < sub.resList.size(); i++) {
					String path = sub.resList.get(i).getRsPath();
					// A stored path matches when it contains the search path, and the first hit in
					// newest-first order wins.
					if (path != null && path.contains(rsPath)) {
						return new int[] { j, i };
					}
				}
			}
		}
		return null;
	}

	/**
	 * Looks for an exact historyId and returns the first hit in stored order.
	 */
	public int[] getIndex(long hid) {
		for (int j = 0; j < subTree.size(); j++) {
			HistorySubTree sub = subTree.get(j);
			for (int i = 0; i < sub.resList.size(); i++) {
				if (hid == sub.resList.get(i).getHistoryId()) {
					return new int[] { j, i };
				}
			}
		}
		return null;
	}

	@Deprecated
	public void removeByTime(long curTime) {
		String date = HistoryTimeUtil.getDate(curTime);
		if (!TextUtils.isEmpty(date) && subTree != null) {
			for (int j = 0; j < subTree.size(); j++) {
				HistorySubTree sub = subTree.get(j);
				if (date.equals(sub.date)) {
					List<String> list = new ArrayList<String>();
					for (int i = sub.resList.size() - 1; i >= 0; i--) {
						if (sub.resList.get(i).getCreateTime() >= curTime) {
							int[] indexs = new int[] { j, i };
							HistoryDomain removeItem = removeByIndexs(indexs);
							if (removeItem != null) {
								list.add(removeItem.getTitle());
							}
						}
					}
					SkyLogger.i("TCUser-api", "remove, " + SkyJSONUtil.getInstance().compile(list));
					return;
				}
			}
		}
	}

	/** 检测重复项，合并时间 **/
	@Deprecated
	public void check() {
		long start = System.currentTimeMillis();
		if (subTree != null && !subTree.isEmpty()) {
			if (dayCount < subTree.size()) {
				SkyLogger.e("TCUser-api", "check history, count = " + dayCount + ", size = " + subTree.size());
				// Maps each date to the indices of all days holding it, in list order.
				Map<String, List<Integer>> indexMap = new HashMap<String, List<Integer>>();
				for (int i = 0; i < subTree.size(); i++) {
					HistorySubTree tmp = subTree.get(i);
					List<Integer> indexs = indexMap.get(tmp.date);
					if (indexs == null) {
						indexs = new ArrayList<Integer>();
						indexMap.put(tmp.date, indexs);
					}
					indexs.add(i);
				}

				List<HistorySubTree> merged = new ArrayList<HistorySubTree>();
				// An exception during the merge is caught and ignored, and removeAll does not run
				// in that case.
				try {
					Set<String> keySet = indexMap.keySet();
					Iterator<String> iter = keySet.iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						List<Integer> indexs = indexMap.get(key);
						if (indexs != null && indexs.size() >= 2) {
							synchronized (subTree) {
								HistorySubTree firstTree = subTree.get(indexs.get(0));
								for (int i = 1; i < indexs.size(); i++) {
									HistorySubTree tmp = subTree.get(indexs.get(i));
									firstTree.addLine(tmp.resList);
									// Merged days are removed after the loop, so the saved indices
									// keep pointing to the right days until then.
									merged.add(tmp);
								}
								// Sorts newest first, the order used by inserts.
								Collections.sort(firstTree.resList, Collections.reverseOrder(new SortByTime()));
								firstTree.resCount = firstTree.resList.size();
							}
						}
					}
					// removeAll drops the merged days by equals, after every saved index has been
					// used.
					subTree.removeAll(merged);
				} catch (Exception e) {

				}
			}
			dayCount = subTree.size();
		}
		SkyLogger.i("TCUser-api", "checkHistory, time = " + (System.currentTimeMillis() - start));
	}

	@Deprecated
	private class SortByTime implements Comparator<HistoryDomain> {
		@Override
		public int compare(HistoryDomain object1, HistoryDomain object2) {
			long object1InitiateDate = object1.getCreateTime();
			long object2InitiateDate = object2.getCreateTime();
			return object1InitiateDate > object2InitiateDate ? 1 : (object1InitiateDate < object2InitiateDate ? -1 : 0);
		}
	}
}
