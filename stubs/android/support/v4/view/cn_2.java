/*
 * Stand-in under the renamed (obfuscated) name of support-v4's ViewPager.OnPageChangeListener:
 * a(int) = onPageSelected, a(int, float, int) = onPageScrolled, b(int) = onPageScrollStateChanged.
 * It is the real listener as well, so a ViewPager calls it through the bridges below.
 */
package android.support.v4.view;

public interface cn_2 extends ViewPager.OnPageChangeListener {
    void a(int position);

    void a(int position, float positionOffset, int positionOffsetPixels);

    void b(int state);

    @Override
    default void onPageSelected(int position) {
        a(position);
    }

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        a(position, positionOffset, positionOffsetPixels);
    }

    @Override
    default void onPageScrollStateChanged(int state) {
        b(state);
    }
}
