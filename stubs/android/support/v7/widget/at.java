/*
 * Stand-in under the renamed (obfuscated) name of support-v7's RecyclerView.OnScrollListener:
 * a(RecyclerView, int) = onScrollStateChanged, a(RecyclerView, int, int) = onScrolled.
 */
package android.support.v7.widget;

public abstract class at extends RecyclerView.OnScrollListener {
    public void a(RecyclerView recyclerView, int newState) {
    }

    public void a(RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        a(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        a(recyclerView, dx, dy);
    }
}
