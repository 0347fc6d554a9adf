package app.internal;

import kotlin.Metadata;

@Metadata(
    bv = {1, 0, 3},
    k = 2,
    d1 = {"\0\u000e\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\u001a\u0010\u0010\u0003\u001a\u00020\u00022\u0006\u0010\u0001\u001a\u00020\0H\u0002\u001a\u0010\u0010\u0004\u001a\u00020\u00022\u0006\u0010\u0001\u001a\u00020\0H\u0002\u00a8\u0006\u0005"},
    d2 = {"", "monitor", "Lkotlin/w1;", "a", "b", "kotlin-stdlib"},
    mv = {1, 5, 1}
)
public final class InlineMarkerKt {
    private static final void a(Object monitor) {
        throw new UnsupportedOperationException("This function can only be used privately");
    }

    private static final void b(Object monitor) {
        throw new UnsupportedOperationException("This function can only be used privately");
    }
}
