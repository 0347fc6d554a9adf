package app.markers;

import kotlin.Metadata;

@Metadata(
   bv = {1, 0, 3},
   k = 1,
   d1 = {"\0\n\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001\u00a8\u0006\u0002"},
   d2 = {"Lh0/f;", "Lh0/d;", "kotlin-stdlib"},
   mv = {1, 5, 1}
)
public interface DeeperMarker extends ExtraMarker {
}
