/*
 * Callbacks for a selected pager page and a changing icon alpha.
 */
package pager;

public interface WindowFader {
    void onPageSelected(int position);

    void onIconAlphaChanged(int alpha);
}
