/*
 * Groups the history entries of one calendar day under its date labels and a count, and serializes
 * the group to bytes and back through the SDK helper. Entries are added with addLine, swapped by
 * provider with replaceLine, or inserted singly with addMemberInfo. isSame then compares a stored
 * tree with a newer one entry by entry to tell whether anything changed. The four-argument
 * constructor takes labels in the same order that HistoryTimeUtil.getDates returns them.
 */
package com.elraro.user.data;

import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;
import com.skyworth.webSDK.webservice.user.History.HistoryDomain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 按天分类的数据树。
 * Entries for one calendar day. resCount is kept by hand and is changed only by the
 * constructors and addMemberInfo, not by addLine or replaceLine.
 */
public class HistorySubTree implements Serializable {

    private static final long serialVersionUID = 5677148864673355505L;

    public String date; // yyyy-mm-dd

    public String dateTap;// 10天前, 9 days ago:
    // 当天
    public String dateWeek;
    public int resCount;
    public List<HistoryDomain> resList;

    public HistorySubTree() {
        resList = new ArrayList<HistoryDomain>();
    }

    /**
     * If the helper returns null, every field stays unset, resList included, which is then null.
     */
    public HistorySubTree(byte[] data) {
        HistorySubTree sub = SkyObjectByteSerialzie.toObject(data, HistorySubTree.class);
        if (sub != null) {
            date = sub.date;
            dateTap = sub.dateTap;
            dateWeek = sub.dateWeek;
            resCount = sub.resCount;
            resList = sub.resList;
        }
    }

    public HistorySubTree(String date, String dateTap, String week, int count) {
        this();
        this.date = date;
        this.dateTap = dateTap;
        this.dateWeek = week;
        this.resCount = count;
    }

    /**
     * 拼接一行
     * 
     * @param line
     */
    public void addLine(List<HistoryDomain> line) {
        resList.addAll(line);
    }

    /**
     * line must hold at least one item, since the provider of its first item is the one matched.
     * Scanning starts at rowIndex * rowSize and runs to the end of the list, not just one row:
     * with rowIndex 2, rowSize 4 and 10 entries, indices 8 and 9 are checked. When the list has no
     * more than startIndex entries, nothing changes and line is dropped.
     */
    public void replaceLine(int rowIndex, int rowSize, List<HistoryDomain> line) {
        String provider = line.get(0).getProvider();
        int startIndex = rowIndex * rowSize; // start index
        int totalSize = resList.size();
        if (totalSize > startIndex) {
            int subIndex = 0;
            for (int i = startIndex; i < totalSize; i++) {
                if (subIndex >= line.size()) {
                    break;
                }

                if (resList.get(i).getProvider().equals(provider)) {
                    resList.remove(i);
                    // Each match is removed at i and the new item takes its slot. The list size
                    // stays the same, so totalSize still bounds the loop.
                    resList.add(i, line.get(subIndex));
                    subIndex++;
                }
            }

            // Leftover items that found no matching entry are appended.
            if (subIndex < line.size()) {
                line = line.subList(subIndex, line.size());
                resList.addAll(line);
            }
        }
    }

    /**
     * 特殊处理一行
     * 
     * @param rowIndex
     * @param history
     */
    public void addMemberInfo(int rowIndex, HistoryDomain history) {
        // Unlike addLine, this also raises resCount; rowIndex must lie between 0 and the current
        // list size.
        resList.add(rowIndex, history);
        resCount++;
    }

    public void print() {
        ULog.e("TCUser-api", dateTap + ", " + date + ", " + dateWeek + ", count = "
                + resCount);
        if (resList != null) {
            ULog.e("TCUser-api", ", resList size = " + resList.size());
        } else {
            ULog.e("TCUser-api", ", resList is null");
        }
    }

    public byte[] getBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }

    /**
     * @param newSub
     *            最新的数据
     * @return 两颗树是否相同
     */
    public boolean isSame(HistorySubTree newSub) {
        // Checks run in this order: null argument, date, resCount, list size, then each pair of
        // entries through HistoryDomain.isSame. The first difference found is logged and gives
        // false, and a null date on this tree always counts as different.
        boolean result = false;
        if (newSub == null) {
            ULog.e("TCUser-api", "sub isSame, new is null");
        } else if (this.date == null || !this.date.equals(newSub.date)) {
            ULog.e("TCUser-api", "sub isSame, date = " + this.date + ", " + newSub.date);
        } else if (this.resCount != newSub.resCount) {
            ULog.e("TCUser-api", "sub isSame, resCount = " + this.resCount + ", "
                    + newSub.resCount);
        } else if (resList == null || resList.size() != newSub.resList.size()) {
            ULog.e("TCUser-api", "sub isSame, size = " + this.resList.size() + ", "
                    + newSub.resList.size());

        } else {
            for (int i = 0; i < resList.size(); i++) {
                HistoryDomain curInfo = resList.get(i);
                HistoryDomain newInfo = newSub.resList.get(i);
                result = curInfo.isSame(newInfo);
                if (!result) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }
}
