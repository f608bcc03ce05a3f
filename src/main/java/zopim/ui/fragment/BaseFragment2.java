package zopim.ui.fragment;

public abstract class BaseFragment2 extends BaseFragment {

    private Callback2 callback;

    public abstract int getItemCount();

    /**
     * Does nothing until a callback has been set.
     */
    protected void fireCallback() {
        if (callback != null) {
            callback.onAction();
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public interface Callback2 {
        void onAction();
    }
}
