/*
 * Static helpers for arrays and lists. Sort and Add take a caller-supplied IS predicate: Sort uses
 * it in a bubble sort, and Add uses it to insert into a List. The remaining methods work on int
 * arrays: range checking, summing, filling, element-wise copy and add, ascending and descending
 * bubble sorts, and building an array of consecutive values, which RandIntArray then passes to
 * JMM.rand.
 */
package com.example.android.apis;

import java.util.List;

/*
 *
 * 数组操作函数
 *
 * */

public class JMMArray {

    /*
     * 数组排序比较接口
     * */
    public interface IS {
        /**
         * Sort swaps a neighbouring pair when Is(left, right) is true. Add inserts the new item
         * before the first existing item for which Is(newItem, existing) is true.
         */
        public boolean Is(Object obj1, Object obj2);
    }

    /*
     * 数组排序
     * @param inSrc : 操作数组
     * @param inIs  : 接口，比较两个数组成员大小，根据功能自行实现
     * */
    public static <T> void Sort(T[] inSrc, IS inIs) {
        T obj1, obj2;
        // For an empty or one-element array nLen is -1 or 0, so one pass runs nothing and the loop
        // ends at once.
        int nLen = (inSrc.length - 1);

        boolean bFlag = true;
        do {
            // The flag is reset at the start of each pass, and any swap clears it to force another
            // pass.
            bFlag = true;

            for (int i = 0; i < nLen; i++) {
                obj1 = inSrc[i];
                obj2 = inSrc[i+1];

                if (inIs.Is(obj1, obj2)) {
                    bFlag = false;
                    inSrc[i] = obj2;
                    inSrc[i+1] = obj1;
                }
            }
        } while(!bFlag);
    }

    /*
     * 添加数组成员，插入到第一个满足比较条件的成员之前，否则添加到末尾
     * @param inSrc : 操作数组
     * @param inObj : 新添成员
     * @param inIs  : 接口，比较两个数组成员大小，根据功能自行实现
     * */
    public static <T> void Add(List<T> inSrc, T inObj, IS inIs) {
        // Linear scan from index 0. Example with Is = a < b on list {2,5,9} and new item 6: the
        // first true test is against 9, so the list becomes {2,5,6,9}.
        int i;
        int nCount = inSrc.size();
        T obj1, obj2;

        for (i = 0; i < nCount; i++) {
            obj1 = inObj;
            obj2 = inSrc.get(i);

            if (inIs.Is(obj1, obj2)) {
                // add(i, ...) shifts the matched item and everything after it one place right.
                inSrc.add(i, inObj);
                return;
            }
        }

        // Reached when the list is empty or no item matched, so the new item is appended.
        inSrc.add(inObj);
    }

    /*
     * 判断数组下标索引是否在有效范围内
     * @param inBuffer : 操作数组
     * @param inIndex  : 索引
     * */
    public static <T> boolean IN(T[] inBuffer, int inIndex) {
        // The index is valid in 0..length-1. A null array throws NullPointerException.
        return (inIndex >= 0 && inIndex < inBuffer.length);
    }

    /*
     * 数组里的成员值累加和
     * @param inBuffer : 操作数组
     * */
    public static int All(int[] inBuffer) {
        int i;
        int nReturn;
        int nLength;

        // A null array sums to 0. Large sums wrap around as int arithmetic does.
        nReturn = 0;

        if (inBuffer != null) {
            nLength = inBuffer.length;

            for(i = 0; i < nLength; i++) {
                nReturn += inBuffer[i];
            }
        }

        return nReturn;
    }

    /*
     * 初始化数组全部成员值为0
     * @param inDestBuffer : 操作数组
     * */
    public static void Init(int[] inDestBuffer) {
        int i;
        int nLength;

        // A null array is ignored here and in the other int helpers that check for null.
        if (inDestBuffer != null) {
            nLength = inDestBuffer.length;

            for(i = 0; i < nLength; i++) {
                inDestBuffer[i] = 0;
            }
        }
    }

    /*
     * 把数据数组的成员值设置为指定的值
     * @param inDestBuffer : 操作数组
     * @param inSrcBuffer  : 成员值数组
     * */
    public static void Copy(int[] inDestBuffer, int[] inSrcBuffer) {
        int i;
        int nLength;

        if (inDestBuffer != null && inSrcBuffer != null) {
            // Only the shorter length is copied. Example: with dest length 5 and src length 3,
            // dest[3] and dest[4] are left unchanged.
            nLength = Math.min(inSrcBuffer.length, inDestBuffer.length);

            for(i = 0; i < nLength; i++) {
                inDestBuffer[i] = inSrcBuffer[i];
            }
        }
    }

    /*
     * 把数据数组的成员值设置为指定的值
     * @param inDestBuffer : 操作数组
     * @param inVal        : 新值
     * */
    public static void Copy(int[] inDestBuffer, int inVal) {
        int i;
        int nLength;

        if (inDestBuffer != null) {
            nLength = inDestBuffer.length;

            for(i = 0; i < nLength; i++) {
                // Every element of the array is set to the same value.
                inDestBuffer[i] = inVal;
            }
        }
    }

    /*
     * 把数据数组的成员值添加指定的值
     * @param inDestBuffer : 操作数组
     * @param inSrcBuffer  : 成员值数组
     * */
    public static void Add(int[] inDestBuffer, int[] inSrcBuffer) {
        int i;
        int nLength;

        if (inDestBuffer != null && inSrcBuffer != null) {
            // Element-wise sum over the common length, like Copy above.
            nLength = Math.min(inSrcBuffer.length, inDestBuffer.length);

            for(i = 0; i < nLength; i++) {
                inDestBuffer[i] += inSrcBuffer[i];
            }
        }
    }

    /*
     * 把数据数组的成员值添加指定的值
     * @param inDestBuffer : 操作数组
     * @param inAdd        : 成员值
     * */
    public static void Add(int[] inDestBuffer, int inAdd) {
        int i;
        int nLength;

        if (inDestBuffer != null) {
            nLength = inDestBuffer.length;

            for(i = 0; i < nLength; i++) {
                inDestBuffer[i] += inAdd;
            }
        }
    }

    /*
     * 从小到大排序
     * @param inSrc : 操作数组
     * */
    public static void SortToMax(int[] inSrc) {
        // Ascending bubble sort. Equal neighbours are not swapped, so the loop always ends.
        int i;
        int obj1, obj2;
        int nLen = (inSrc.length - 1);

        boolean bFlag = true;
        do {
            bFlag = true;

            for (i = 0; i < nLen; i++) {
                obj1 = inSrc[i];
                obj2 = inSrc[i+1];

                if (obj1 > obj2) {
                    bFlag = false;
                    inSrc[i] = obj2;
                    inSrc[i+1] = obj1;
                }
            }
        } while(!bFlag);
    }

    /*
     * 从大到小排序
     * @param inSrc : 操作数组
     * */
    public static void SortToMin(int[] inSrc) {
        // Same as SortToMax with the test reversed, which gives descending order.
        int i;
        int obj1, obj2;
        int nLen = (inSrc.length - 1);

        boolean bFlag = true;
        do {
            bFlag = true;

            for (i = 0; i < nLen; i++) {
                obj1 = inSrc[i];
                obj2 = inSrc[i+1];

                if (obj1 < obj2) {
                    bFlag = false;
                    inSrc[i] = obj2;
                    inSrc[i+1] = obj1;
                }
            }
        } while(!bFlag);
    }

    /*
     * 创建连续值的整型数组
     * @param inStart : 数组值起始值
     * @param inCount : 成员个数
     * @return        : 返回创建的新数组对象
     * */
    public static int[] InitIntArray(int inStart, int inCount) {
        // Example: start 5 and count 3 give {5,6,7}. A negative count throws
        // NegativeArraySizeException.
        int[] ret = new int[inCount];

        for (int i = 0; i < inCount; i++) {
            ret[i] = inStart + i;
        }

        return ret;
    }

    /*
     * 创建整型随机数组
     * @param inStart : 数组值起始值
     * @param inCount : 成员个数
     * */
    public static int[] RandIntArray(int inStart, int inCount) {
        // Builds the consecutive values first, then hands the same array to JMM.rand and returns
        // it.
        int[] ret = InitIntArray(inStart, inCount);

        JMM.rand(ret);

        return ret;
    }
}
