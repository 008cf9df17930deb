/*
 * Hands a ViewPager the fragments of a fixed array by index. getCount is the array length and
 * getItem returns the stored instance itself, so valid positions run from 0 to length minus 1 and
 * the array must not change size after construction.
 */
package com.brivanor.app.xiaoshiguang.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainFramePagerAdapter extends FragmentPagerAdapter {

            private final Fragment[] _fragments;

            public MainFramePagerAdapter(FragmentManager fm, Fragment[] fragments) {
                super(fm);
                _fragments = fragments;
            }

            @Override
            public Fragment getItem(int position) {
                return _fragments[position];
            }

            @Override
            public int getCount() {
                return _fragments.length;
            }
        }
