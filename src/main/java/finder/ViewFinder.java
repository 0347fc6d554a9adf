package finder;

import android.util.SparseArray;
import android.view.View;

/**
 * 在根视图内按 id 查找子视图，并缓存查到的结果。
 */
public class ViewFinder {
    private final View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewFinder(View rootView) {
        this.rootView = rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null && rootView != null) {
            view = rootView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return (T) view;
    }
}
