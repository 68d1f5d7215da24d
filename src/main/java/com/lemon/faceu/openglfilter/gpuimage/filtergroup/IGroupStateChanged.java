package com.lemon.faceu.openglfilter.gpuimage.filtergroup;

import com.lemon.faceu.openglfilter.gpuimage.base.SectionExtra;

/**
 * Told when a filter group moves from one section to another.
 */
public interface IGroupStateChanged {
    /**
     * Carries both the section left and the one entered, by number and by name.
     */
    void onSectionChanged(int newSection, String newName, int id, int prevSection, String prevName, SectionExtra extra);
}
