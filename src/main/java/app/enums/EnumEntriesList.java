/*
 * Exposes an enum's constant array as a read-only list and serializes it as just its enum class.
 * The lookups rely on the array being in ordinal order. contains and indexOf jump straight to the
 * slot at the element's ordinal and compare by identity instead of scanning, so each runs in
 * constant time.
 */
package app.enums;

import collections.BaseList;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class EnumEntriesList extends BaseList implements EnumEntries, Serializable {
   /**
    * Position i must hold the constant whose ordinal is i, and every lookup below depends on that.
    */
   public final Enum[] entries;

   public EnumEntriesList(Enum[] entries) {
      super(0);
      Intrinsics.checkNotNullParameter(entries, "entries");
      this.entries = entries;
   }

   /**
    * Java serialization writes this proxy in place of the list, so the stream carries only the
    * enum class and not the constants.
    */
   private final Object writeReplace() {
      return new EnumEntriesSerialized(this.entries);
   }

   @Override
   public boolean contains(Object element) {
      if (!(element instanceof Enum)) {
         return false;
      } else {
         Enum entry = (Enum)element;
         Intrinsics.checkNotNullParameter(entry, "element");
         int ordinal = entry.ordinal();
         Enum[] array = this.entries;
         Intrinsics.checkNotNullParameter(array, "<this>");
         Enum found;
         // An ordinal beyond the array, as from a constant of a larger enum, yields null and so
         // false.
         if (ordinal >= 0 && ordinal < array.length) {
            found = array[ordinal];
         } else {
            found = null;
         }

         // The identity check rejects a constant of another enum that shares the ordinal. Ordinal
         // 2 of another enum reaches this enum's slot 2, which holds a different object.
         return found == entry;
      }
   }

   @Override
   public Object get(int index) {
      Enum[] array = this.entries;
      int size = array.length;
      if (index >= 0 && index < size) {
         return array[index];
      } else {
         throw new IndexOutOfBoundsException(StringConcat.twoInts(index, size, "index: ", ", size: "));
      }
   }

   @Override
   public int getSize() {
      return this.entries.length;
   }

   @Override
   public int indexOf(Object element) {
      if (!(element instanceof Enum)) {
         return -1;
      } else {
         Enum entry = (Enum)element;
         Intrinsics.checkNotNullParameter(entry, "element");
         int ordinal = entry.ordinal();
         Enum[] array = this.entries;
         Intrinsics.checkNotNullParameter(array, "<this>");
         Enum found;
         if (ordinal >= 0 && ordinal < array.length) {
            found = array[ordinal];
         } else {
            found = null;
         }

         return found == entry ? ordinal : -1;
      }
   }

   @Override
   public int lastIndexOf(Object element) {
      if (!(element instanceof Enum)) {
         return -1;
      }
      Enum entry = (Enum)element;
      Intrinsics.checkNotNullParameter(entry, "element");
      // Constants are unique in the array, so the first and last index are the same.
      return this.indexOf(entry);
   }
}
