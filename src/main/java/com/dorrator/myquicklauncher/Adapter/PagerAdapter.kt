/*
 * Supplies exactly two pages, and each page is a new BlankFragment whatever its position.
 */
package com.dorrator.myquicklauncher.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.dorrator.myquicklauncher.BlankFragment

class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return BlankFragment()
    }

    override fun getCount(): Int {
        return 2;
    }

}
