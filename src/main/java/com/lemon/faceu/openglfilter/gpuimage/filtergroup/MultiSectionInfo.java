/*
 * Data holder for section-based effect configuration that extends BaseSectionInfo with
 * string-keyed maps of per-section data, per-section settings, and timed text entries, plus title,
 * key and detection flag strings.
 */
package com.lemon.faceu.openglfilter.gpuimage.filtergroup;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseSectionInfo;

import java.util.List;
import java.util.Map;

public class MultiSectionInfo extends BaseSectionInfo {
    public Map<String, SectionData> sectionData;
    public Map<String, SectionConfig> sectionConfigs;
    public String sectionKey;
    /**
     * getPrefix ignores this field and returns an empty string.
     */
    public String prefix = "";
    public boolean enabled = true;
    public String sectionTitle;
    public String detectFlags;
    public Map<String, Map<Integer, TimedEntry>> timedEntries;

    public static final String EMPTY_KEY = "__empty__";

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public int getDefaultType() {
        // Fixed at 5 for every instance.
        return 5;
    }

    public static class SectionData {
        public String path;
        public boolean enabled;
        public String label;
        public Object payload;
    }

    public static class SectionConfig {
        public String effectName;
        /**
         * startIndex and endIndex are plain fields; nothing here checks that they are ordered.
         */
        public int startIndex;
        public int endIndex;
        public List<String> tags;
        public String sectionName;
    }

    public static class TimedEntry {
        public String text;
        public long timestamp;
    }
}
