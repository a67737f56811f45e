/*
 * Combines an ordered collection of q1 items into one concatenated timeline. The constructor walks
 * the collection once and stores each child's l2 timeline, its uid, and the running window and
 * period offsets where that child starts, plus the final totals. Every later method only reads
 * those arrays and the uid map, so the object does not change after it is built.
 */
package com.google.android.exoplayer2;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import unnamed.ArraySearch;

final class a2 extends p0 {
   /**
    * Prefix offsets indexed by child position: entry i is the sum of the period counts of children
    * 0 to i-1.
    */
   private final int[] firstPeriodIndices;
   private final int[] firstWindowIndices;
   private final HashMap<Object, Integer> childIndexByUid;
   private final int periodCount;
   private final l2[] timelines;
   private final Object[] uids;
   private final int windowCount;

   public a2(Collection<? extends q1> collection, com.google.android.exoplayer2.source.r0 shuffleOrder) {
      super(false, shuffleOrder);
      int windowOffset = 0;
      int periodOffset = 0;
      int childCount = collection.size();

      this.firstWindowIndices = new int[childCount];
      this.firstPeriodIndices  = new int[childCount];
      this.timelines = new l2[childCount];
      this.uids = new Object[childCount];
      this.childIndexByUid = new HashMap<>();

      int childIndex = 0;
      // For example, children with 2, 3 and 1 windows give firstWindowIndices [0, 2, 5] and
      // windowCount 6; periods accumulate the same way.
      for (q1 mediaSource : collection) {
         this.timelines[childIndex] = mediaSource.b();
         this.firstPeriodIndices[childIndex] = periodOffset;
         this.firstWindowIndices[childIndex] = windowOffset;
         periodOffset += this.timelines[childIndex].b();
         windowOffset += this.timelines[childIndex].a();
         this.uids[childIndex] = mediaSource.a();
         // If two children share a uid, the later put overwrites the earlier one, so uid lookup
         // finds the last such child.
         this.childIndexByUid.put(this.uids[childIndex], childIndex++);
      }
      this.periodCount = periodOffset;
      this.windowCount = windowOffset;
   }

   
   public int a() {
      return this.windowCount;
   }

   
   /**
    * Maps a global window index to a child by a floor search over the starting offsets, searching
    * windowIndex + 1 with both flags false.
    */
   protected int b(int windowIndex) {
      return ArraySearch.binarySearchFloor(this.firstWindowIndices, windowIndex + 1, false, false);
   }
   
   
   protected Object d(int childIndex) {
      return this.uids[childIndex];
   }

   List<l2> d() {
      return Arrays.asList(this.timelines);
   }

   
   protected int c(int periodIndex) {
      return ArraySearch.binarySearchFloor(this.firstPeriodIndices, periodIndex + 1, false, false);
   }

   
   /**
    * Returns -1 for a uid that no child supplied, including a uid that was replaced by a
    * duplicate.
    */
   protected int b(Object childUid) {
      Integer index = this.childIndexByUid.get(childUid);
      return index == null ? -1 : index;
   }

   
   protected int e(int childIndex) {
      return this.firstWindowIndices[childIndex];
   }

   
   protected int f(int childIndex) {
      return this.firstPeriodIndices[childIndex];
   }

   
   public int b() {
      return this.periodCount;
   }

   
   protected l2 g(int childIndex) {
      return this.timelines[childIndex];
   }
}
