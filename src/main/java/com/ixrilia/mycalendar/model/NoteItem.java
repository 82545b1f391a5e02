/*
 * Plain holder for one note: an index, its text and a done flag, each with a getter and setter and
 * no further logic. Fields start as 0, null and false, and setExtra ignores its argument.
 */
package com.ixrilia.mycalendar.model;

public class NoteItem {
    private int index;
    private String text;
    private boolean done; //任务类备忘一个完成标志

    public void setExtra(int totalPages) {
    }

    public NoteItem() {
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setText(String text) {
        this.text = text;
    }
}
