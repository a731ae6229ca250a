/*
 * Holds two groups of integer ids in a fixed order, as public static arrays shared by every user
 * of the class.
 */
package app.common;

public final class SheetAttrIds
{
    /**
     * Seven ids.
     */
    public static final int[] attrGroupA = {
            2130968985,
            2130968986,
            2130968987,
            2130968988,
            2130969130,
            2130969131,
            2130969473
    };

    /**
     * Eleven ids.
     */
    public static final int[] attrGroupB = {
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968630,
            2130969231,
            2130969287,
            2130969330,
            2130969331,
            2130969332,
            2130969333
    };
}
