package app.markers;

import kotlin.Metadata;

@Metadata(
   bv = {1, 0, 3},
   k = 1,
   d1 = {"\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\bf\u0018\u00002\u00020\u0001:\u0001\u0002\u00a8\u0006\u0003"},
   d2 = {"Lh0/g;", "Lh0/a;", "a", "kotlin-stdlib"},
   mv = {1, 5, 1}
)
public interface NestedMarker extends Marker {

   @Metadata(
      bv = {1, 0, 3},
      k = 1,
      d1 = {"\0\b\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001\u00a8\u0006\u0002"},
      d2 = {"h0/g$a", "Lh0/a;", "kotlin-stdlib"},
      mv = {1, 5, 1}
   )
   static interface NestedInnerMarker extends Marker {
   }
}
