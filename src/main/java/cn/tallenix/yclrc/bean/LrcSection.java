/*
 * Pairs one piece of lyric text with its time list, which may be null.
 */
package cn.tallenix.yclrc.bean;

import java.util.ArrayList;

public class LrcSection {
    public String content = "";
    public final ArrayList<Integer> timeOptions;

    public LrcSection(String text, ArrayList<Integer> timeOptions) {
        this.content = text;
        this.timeOptions = timeOptions;
    }
}
