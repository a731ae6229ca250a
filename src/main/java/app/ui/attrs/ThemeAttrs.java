/*
 * Holds constant arrays of attribute identifiers, grouped by the kind of styled item they
 * describe. Code that reads styled values by position relies on each id's index in its array, so
 * reordering or inserting entries shifts every later index.
 */
package app.ui.attrs;

public final class ThemeAttrs {
    public static final int[] colorStateItemAttrs = new int[]{
            16843173,
            16843551,
            2130968627};
    public static final int[] fontProviderAttrs = new int[]{
            2130968968,
            2130968969,
            2130968970,
            2130968971,
            2130968972,
            2130968973,
            2130968974};
    public static final int[] fontAttrs = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130968966,
            2130968975,
            2130968976,
            2130968977,
            2130969532};
    public static final int[] gradientAttrs = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051};
    /**
     * Shares its first id with colorStateItemAttrs.
     */
    public static final int[] gradientItemAttrs = new int[]{
            16843173,
            16844052};
}
