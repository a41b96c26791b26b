package com.pribelor.magics.activity;

import com.pribelor.magics.entity.UserInfoCache;

import java.util.Comparator;

//sorts caches by create time, newest first
class HomeActivity3CacheComparator implements Comparator {
    final HomeActivity3 homeActivity;
    HomeActivity3CacheComparator(HomeActivity3 p){
        homeActivity=p;
    }
    public int compareByCreateTime(UserInfoCache cache1,
                                   UserInfoCache cache2) {
        // For create times 100 and 200, compare(100, 200) returns a positive value. A positive result puts 200
        // first.
        return Long.compare(cache2.getCreateTime(), cache1.getCreateTime());
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Both arguments must be UserInfoCache. Any other type throws ClassCastException.
        return this.compareByCreateTime((UserInfoCache) lhs,
                (UserInfoCache) rhs);
    }
}
