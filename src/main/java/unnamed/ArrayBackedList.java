/*
 * Presents an interleaved array as a read-only list: element i is read from slot offset + 2*i, and
 * length sets the size. The constructor keeps the given array reference rather than copying it.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.Objects;

public final class ArrayBackedList extends ReadOnlyList {
   public final transient Object[] array;
   public final transient int offset;
   public final transient int length;

   public ArrayBackedList(Object[] array, int offset, int length) {
      this.array = array;
      this.offset = offset;
      this.length = length;
   }

   @Override
   public final Object get(int index) {
      Preconditions.checkElementIndex(index, this.length);
      // Elements sit in every second slot of the backing array, starting at offset.
      Object element = this.array[index * 2 + this.offset];
      // A null slot throws NullPointerException rather than being returned.
      Objects.requireNonNull(element);
      return element;
   }

   @Override
   public final boolean isPartialView() {
      return true;
   }

   @Override
   public final int size() {
      return this.length;
   }
}
