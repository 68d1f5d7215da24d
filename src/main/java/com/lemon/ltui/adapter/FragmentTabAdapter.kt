/*
 * A FragmentPagerAdapter over a fixed list of title and fragment pairs. Each secondary constructor
 * fills fragments, and plain fragment varargs get empty titles. The pager reads its count, pages
 * and titles from that list. Positions past the end yield null instead of throwing.
 */
package com.lemon.ltui.adapter

class FragmentTabAdapter private constructor(fm: android.support.v4.app.FragmentManager?)
    : android.support.v4.app.FragmentPagerAdapter(fm) {

    lateinit var fragments: List<Pair<String, android.support.v4.app.Fragment>>
    constructor(fm: android.support.v4.app.FragmentManager?, vararg fragments: android.support.v4.app.Fragment) : this(fm) {
        this.fragments = fragments.map { "" to it }
    }

    constructor(fm: android.support.v4.app.FragmentManager?, vararg fragments :Pair< String, android.support.v4.app.Fragment>) : this(fm) {
        this.fragments = fragments.toList()
    }

    /**
     * toList copies the list, so later changes to the caller's list do not alter the pages.
     */
    constructor(fm: android.support.v4.app.FragmentManager?, fragments:List < Pair<String, android.support.v4.app.Fragment> >) : this(fm) {
        this.fragments = fragments.toList()
    }

    override fun getItem(position: Int): android.support.v4.app.Fragment? {
        return if (position < fragments.size) {
            fragments[position].second
        } else {
            null
        }
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position < fragments.size) {
            fragments[position].first
        } else {
            null
        }
    }

}
