// Stand-in for RollViewPager (com.jude.rollviewpager): the page hint (dots) view type.
package com.jude.rollviewpager;

/** The stand-in draws no hint; the app only passes null to RollPagerView.setHintView. */
public interface HintView {
}
