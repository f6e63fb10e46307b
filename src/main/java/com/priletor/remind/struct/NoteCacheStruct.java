/*
 * Per-note-type cache of loaded notes with a loading-finished flag; reset puts the list,
 * LastNoteTime and the flag back to their initial values.
 */
package com.priletor.remind.struct;

import java.util.LinkedList;
import java.util.List;

public class NoteCacheStruct {
    public int NoteType;
    public int LastNoteTime = Integer.MAX_VALUE;
    public boolean NoteLoadFinsh = false;
    public List<NoteStruct> NoteList = new LinkedList<>();

    public void reset(){
        NoteList.clear();
        LastNoteTime = Integer.MAX_VALUE;
        NoteLoadFinsh = false;
    }
}
