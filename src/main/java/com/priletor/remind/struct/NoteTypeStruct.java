/*
 * Describes a user's note category; sorting a list of them orders the categories by NoteTypeSort,
 * lowest first, whatever their creation time.
 */
package com.priletor.remind.struct;

public class NoteTypeStruct implements Comparable<NoteTypeStruct>{
    public int NoteTypeId;
    public int NoteType;
    public int UserId;
    public String NoteTypeName;
    public long TimeCreate;
    public int NoteTypeSort;

    @Override
    public int compareTo(NoteTypeStruct other) {
        // Ascending by NoteTypeSort; equal sort values give 0.
        return Integer.compare(NoteTypeSort, other.NoteTypeSort);
    }
}
