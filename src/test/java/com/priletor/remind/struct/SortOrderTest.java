/*
 * Tests compareTo on six struct types. In each array, items 0 and 1 share a key and item 2 sorts
 * after them. Reminds use Time, ascending: 100, 100, then 200. Notes, messages, gold records and
 * passwords use TimeCreate, descending: 200, 200, then the older 100. Notebooks use NoteTypeSort,
 * ascending: 0, 0, then 1.
 */
package com.priletor.remind.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The orders the lists are sorted by: items with the same key compare equal, both ways. */
public class SortOrderTest {

    /** first and same have the same key; later sorts after them. */
    private static <T extends Comparable<T>> void check(T first, T same, T later) {
        // Ties and order are both checked in each direction, so a comparator that breaks ties, or
        // that is not antisymmetric, fails here.
        assertEquals(0, first.compareTo(same));
        assertEquals(0, same.compareTo(first));
        assertTrue(first.compareTo(later) < 0);
        assertTrue(later.compareTo(first) > 0);
    }

    @Test
    public void sameKeyComparesEqual() {
        RemindStruct[] reminds = new RemindStruct[3];
        NoteStruct[] notes = new NoteStruct[3];
        MsgStruct[] msgs = new MsgStruct[3];
        GoldDetailStruct[] golds = new GoldDetailStruct[3];
        PasswordStruct[] passwords = new PasswordStruct[3];
        NoteTypeStruct[] types = new NoteTypeStruct[3];
        long[] times = {200, 200, 100};   // newest first, so the older one sorts after
        for (int i = 0; i < 3; i++) {
            reminds[i] = new RemindStruct();
            reminds[i].Time = 300 - times[i];   // earliest first
            notes[i] = new NoteStruct();
            notes[i].TimeCreate = times[i];
            msgs[i] = new MsgStruct();
            msgs[i].TimeCreate = times[i];
            golds[i] = new GoldDetailStruct();
            golds[i].TimeCreate = times[i];
            passwords[i] = new PasswordStruct();
            passwords[i].TimeCreate = times[i];
            types[i] = new NoteTypeStruct();
            types[i].NoteTypeSort = i < 2 ? 0 : 1;   // ascending; 0 is the default
        }
        check(reminds[0], reminds[1], reminds[2]);
        check(notes[0], notes[1], notes[2]);
        check(msgs[0], msgs[1], msgs[2]);
        check(golds[0], golds[1], golds[2]);
        check(passwords[0], passwords[1], passwords[2]);
        check(types[0], types[1], types[2]);
    }
}
