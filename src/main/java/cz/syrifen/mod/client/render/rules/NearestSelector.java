/*
 * Collects player ids with squared distances each frame through add, then select runs a partial
 * selection sort that moves the limit smallest distances to the front and puts their ids into one
 * reused IntSet. Callers clear, add every candidate, then select; chosen returns that same set
 * until the next select. The id and distance arrays stay parallel through add and swap.
 */
package cz.syrifen.mod.client.render.rules;

/**
 * Picks which players get the full animation when everything in sight cannot
 * have it: the ones nearest to the viewer, without boxing or sorting
 * allocations.
 */
public final class NearestSelector
{
   private int[] ids = new int[64];
   private double[] distances = new double[64];
   private int count;
   private final IntSet chosen = new IntSet();

   public void clear()
   {
      this.count = 0;
   }

   public void add(int id, double distanceSq)
   {
      if (this.count == this.ids.length)
      {
         // Doubling keeps add cheap on average; the arrays start at 64, so the new length is never
         // zero.
         this.ids = java.util.Arrays.copyOf(this.ids, this.count * 2);
         this.distances = java.util.Arrays.copyOf(this.distances, this.count * 2);
      }
      this.ids[this.count] = id;
      // A NaN distance becomes Double.MAX_VALUE, so it counts as farther than any finite distance.
      this.distances[this.count] = Double.isNaN(distanceSq) ? Double.MAX_VALUE : distanceSq;
      this.count++;
   }

   /** Selects at most {@code limit} ids and returns them — order is not meaningful. */
   public IntSet select(int limit)
   {
      this.chosen.clear();
      // A negative limit picks nothing, and a limit above count is capped: limit 3 with 2 players
      // added gives keep 2.
      int keep = Math.max(0, Math.min(limit, this.count));
      for (int n = 0; n < keep; ++n)
      {
         int best = n;
         // Only the unsorted tail is scanned; the strict comparison means the earliest remaining
         // entry wins among equal distances.
         for (int i = n + 1; i < this.count; ++i)
         {
            if (this.distances[i] < this.distances[best])
            {
               best = i;
            }
         }
         this.swap(n, best);
         // An id added twice is stored once in the set, so its size can end up below keep.
         this.chosen.add(this.ids[n]);
      }
      return this.chosen;
   }

   public IntSet chosen()
   {
      return this.chosen;
   }

   private void swap(int a, int b)
   {
      if (a == b)
      {
         return;
      }
      int id = this.ids[a];
      this.ids[a] = this.ids[b];
      this.ids[b] = id;
      double d = this.distances[a];
      this.distances[a] = this.distances[b];
      this.distances[b] = d;
   }

   /**
    * Open-addressing int set — no boxing, no entry objects.
    * {@code Integer.MIN_VALUE} marks an empty slot and cannot be stored.
    */
   public static final class IntSet
   {
      private static final int EMPTY = Integer.MIN_VALUE;

      private int[] slots = filled(128);
      private int size;

      public void clear()
      {
         // Skipping the refill when nothing was stored makes repeated clears cheap.
         if (this.size > 0)
         {
            java.util.Arrays.fill(this.slots, EMPTY);
         }
         this.size = 0;
      }

      public boolean contains(int value)
      {
         if (value == EMPTY)
         {
            return false;
         }
         // The mask works because the slot count stays a power of two, starting at 128 and only
         // doubling.
         int mask = this.slots.length - 1;
         int i = mix(value) & mask;
         while (true)
         {
            int slot = this.slots[i];
            if (slot == EMPTY)
            {
               return false;
            }
            if (slot == value)
            {
               return true;
            }
            i = (i + 1) & mask;
         }
      }

      public void add(int value)
      {
         if (value == EMPTY || this.contains(value))
         {
            return;
         }
         // Growth keeps the table at most half full, so probing always reaches an empty slot: in
         // 128 slots the 64th value fits and the 65th grows the table to 256.
         if ((this.size + 1) * 2 > this.slots.length)
         {
            this.grow();
         }
         this.insert(value);
         this.size++;
      }

      public int size()
      {
         return this.size;
      }

      private void insert(int value)
      {
         int mask = this.slots.length - 1;
         int i = mix(value) & mask;
         while (this.slots[i] != EMPTY)
         {
            i = (i + 1) & mask;
         }
         this.slots[i] = value;
      }

      private void grow()
      {
         int[] old = this.slots;
         this.slots = filled(old.length * 2);
         // Every value is re-inserted because the mask changes with the new length; size stays the
         // same.
         for (int value : old)
         {
            if (value != EMPTY)
            {
               this.insert(value);
            }
         }
      }

      private static int mix(int value)
      {
         // The multiply spreads nearby ids apart, and the xor folds high bits into the low bits
         // the mask keeps.
         int h = value * 0x9E3779B9;
         return h ^ (h >>> 16);
      }

      private static int[] filled(int length)
      {
         int[] array = new int[length];
         java.util.Arrays.fill(array, EMPTY);
         return array;
      }
   }
}
