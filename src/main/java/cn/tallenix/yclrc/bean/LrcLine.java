/*
 * Holds one lyric line as an ordered list of sections. Its text is all section texts joined in
 * order, and its start times come from its first section.
 */
package cn.tallenix.yclrc.bean;

import java.util.ArrayList;

public class LrcLine {
    private final ArrayList<LrcSection> sections = new ArrayList<>();

    public int size() {
        return sections.size();
    }

    public void addSection(LrcSection section) {
        sections.add(section);
    }

    public String getLineContent() {
        StringBuilder content = new StringBuilder();
        for (int i = 0, size = sections.size(); i < size; ++i) {
            content.append(sections.get(i).content);
        }
        return content.toString();
    }

    public ArrayList<Integer> getLineFromTimes() {
        // Gives null when the first section's time list is null or empty, so callers must check
        // the result before using it.
        if (sections.get(0) != null && sections.get(0).timeOptions != null && sections.get(0).timeOptions.size() != 0) {
            return sections.get(0).timeOptions;
        } else {
            return null;
        }
    }
}
