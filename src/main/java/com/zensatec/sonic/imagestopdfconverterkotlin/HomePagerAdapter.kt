/*
 * Supplies the two fragments of the home screen's ViewPager2, and can reload every list page that
 * the activity's fragment manager currently holds.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The home screen's pages: 0 is Created PDFs, 1 is All PDFs.
 */
class HomePagerAdapter(private val activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) CreatedPdfsFragment() else AllPdfsFragment()

    /**
     * FragmentStateAdapter adds its pages to the activity's fragment manager, so this reaches the
     * live pages instead of making new ones; a page with no view yet returns early from loadFiles.
     */
    fun refreshFragmentsForLanguage() {
        activity.supportFragmentManager.fragments
            .filterIsInstance<PdfListFragment>()
            .forEach { it.loadFiles() }
    }
}
